/*
 * Exposes WorkflowModule's scanners factory method as a Factory that also needs an Application.
 * The Application is not fetched when create runs but on each get, which then passes it to the
 * module and rejects a null result with NullPointerException. In the camera component this factory
 * is wrapped in DoubleCheck, so both the Application lookup and the module call happen once per
 * component.
 */
package io.gallero.sdk.ui.di.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.entity.workflow.WorkflowScannersFactory;

import javax.inject.Provider;

public final class WorkflowModule_ProvideWorkflowScannersFactory$gallero_sdk_ui_releaseFactory implements Factory<WorkflowScannersFactory> {
  private final WorkflowModule module;

  /**
   * Held as a Provider so the Application is resolved late, at get time, not when the factory is
   * created.
   */
  private final Provider<Application> applicationProvider;

  public WorkflowModule_ProvideWorkflowScannersFactory$gallero_sdk_ui_releaseFactory(
      WorkflowModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public WorkflowScannersFactory get() {
    return provideInstance(module, applicationProvider);
  }

  public static WorkflowScannersFactory provideInstance(
      WorkflowModule module, Provider<Application> applicationProvider) {
    // The Application is resolved just before the module call, so one get here triggers exactly
    // one applicationProvider.get.
    return proxyProvideWorkflowScannersFactory$gallero_sdk_ui_release(module, applicationProvider.get());
  }

  public static WorkflowModule_ProvideWorkflowScannersFactory$gallero_sdk_ui_releaseFactory create(
      WorkflowModule module, Provider<Application> applicationProvider) {
    return new WorkflowModule_ProvideWorkflowScannersFactory$gallero_sdk_ui_releaseFactory(module, applicationProvider);
  }

  /**
   * Takes an already resolved Application, letting callers that hold one skip the Provider step.
   */
  public static WorkflowScannersFactory proxyProvideWorkflowScannersFactory$gallero_sdk_ui_release(
      WorkflowModule instance, Application application) {
    return Preconditions.checkNotNull(instance.provideWorkflowScannersFactory$gallero_sdk_ui_release(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
