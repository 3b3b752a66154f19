// Stand-in for Dagger's generated members injector of WorkflowCameraFragment (no annotation
// processor runs; same shape as the generated injectors in src/main/java).
package io.gallero.sdk.ui.view.workflow;

import dagger.MembersInjector;

import io.gallero.sdk.ui.entity.workflow.WorkflowScannersFactory;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

import javax.inject.Provider;

public final class WorkflowCameraFragment_MembersInjector implements MembersInjector<WorkflowCameraFragment> {
  private final Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

  private final Provider<WorkflowCameraPresenter> workflowCameraPresenterProvider;

  private final Provider<WorkflowScannersFactory> workflowScannersFactoryProvider;

  public WorkflowCameraFragment_MembersInjector(
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider,
      Provider<WorkflowCameraPresenter> workflowCameraPresenterProvider,
      Provider<WorkflowScannersFactory> workflowScannersFactoryProvider) {
    this.checkCameraPermissionUseCaseProvider = checkCameraPermissionUseCaseProvider;
    this.workflowCameraPresenterProvider = workflowCameraPresenterProvider;
    this.workflowScannersFactoryProvider = workflowScannersFactoryProvider;
  }

  public static MembersInjector<WorkflowCameraFragment> create(
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider,
      Provider<WorkflowCameraPresenter> workflowCameraPresenterProvider,
      Provider<WorkflowScannersFactory> workflowScannersFactoryProvider) {
    return new WorkflowCameraFragment_MembersInjector(checkCameraPermissionUseCaseProvider,
        workflowCameraPresenterProvider, workflowScannersFactoryProvider);
  }

  @Override
  public void injectMembers(WorkflowCameraFragment instance) {
    injectCheckCameraPermissionUseCase(instance, checkCameraPermissionUseCaseProvider.get());
    injectWorkflowCameraPresenter(instance, workflowCameraPresenterProvider.get());
    injectWorkflowScannersFactory(instance, workflowScannersFactoryProvider.get());
  }

  public static void injectCheckCameraPermissionUseCase(WorkflowCameraFragment instance,
      CheckCameraPermissionUseCase checkCameraPermissionUseCase) {
    instance.checkCameraPermissionUseCase = checkCameraPermissionUseCase;
  }

  public static void injectWorkflowCameraPresenter(WorkflowCameraFragment instance,
      WorkflowCameraPresenter workflowCameraPresenter) {
    instance.workflowCameraPresenter = workflowCameraPresenter;
  }

  public static void injectWorkflowScannersFactory(WorkflowCameraFragment instance,
      WorkflowScannersFactory workflowScannersFactory) {
    instance.workflowScannersFactory = workflowScannersFactory;
  }
}
