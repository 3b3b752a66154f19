/*
 * Creates WorkflowDetectionUseCase objects for Dagger by passing them a WorkflowScannersFactory
 * from a provider; that factory is an ordinary dependency here, not a Dagger factory like this
 * class.
 */
package io.gallero.sdk.ui.view.interactor;

import dagger.internal.Factory;

import io.gallero.sdk.ui.entity.workflow.WorkflowScannersFactory;

import javax.inject.Provider;

public final class WorkflowDetectionUseCase_Factory implements Factory<WorkflowDetectionUseCase> {
  private final Provider<WorkflowScannersFactory> workflowScannersFactoryProvider;

  public WorkflowDetectionUseCase_Factory(
      Provider<WorkflowScannersFactory> workflowScannersFactoryProvider) {
    this.workflowScannersFactoryProvider = workflowScannersFactoryProvider;
  }

  @Override
  public WorkflowDetectionUseCase get() {
    // A new use case per call, with the scanners factory fetched again from the provider.
    return provideInstance(workflowScannersFactoryProvider);
  }

  public static WorkflowDetectionUseCase provideInstance(
      Provider<WorkflowScannersFactory> workflowScannersFactoryProvider) {
    return new WorkflowDetectionUseCase(workflowScannersFactoryProvider.get());
  }

  public static WorkflowDetectionUseCase_Factory create(
      Provider<WorkflowScannersFactory> workflowScannersFactoryProvider) {
    return new WorkflowDetectionUseCase_Factory(workflowScannersFactoryProvider);
  }

  public static WorkflowDetectionUseCase newWorkflowDetectionUseCase(
      WorkflowScannersFactory workflowScannersFactory) {
    // Builds from an existing WorkflowScannersFactory without going through a provider.
    return new WorkflowDetectionUseCase(workflowScannersFactory);
  }
}
