/*
 * Builds workflow camera presenters through constructor injection from eight providers. These are
 * use cases for camera permission, saving a taken picture, saving a camera frame, workflow
 * detection and removing a page, plus a navigator and two schedulers. The fields hold the
 * providers, and get forwards them to provideInstance. provideInstance calls get on each provider
 * in the presenter's argument order and constructs a fresh presenter. create and
 * newWorkflowCameraPresenter offer the same construction, from providers or from resolved values.
 */
package io.gallero.sdk.ui.view.workflow;

import dagger.internal.Factory;

import io.reactivex.Scheduler;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.RemovePageUseCase;
import io.gallero.sdk.ui.view.interactor.SaveCameraFrameUseCase;
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase;
import io.gallero.sdk.ui.view.interactor.WorkflowDetectionUseCase;

import javax.inject.Provider;

public final class WorkflowCameraPresenter_Factory implements Factory<WorkflowCameraPresenter> {
  private final Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

  private final Provider<SaveTakenPictureUseCase> saveTakenPictureUseCaseProvider;

  private final Provider<SaveCameraFrameUseCase> saveCameraFrameUseCaseProvider;

  private final Provider<WorkflowDetectionUseCase> workflowDetectionUseCaseProvider;

  private final Provider<RemovePageUseCase> removePageUseCaseProvider;

  private final Provider<Navigator> navigatorProvider;

  /**
   * Both scheduler providers share the type Provider<Scheduler>, so the compiler cannot catch a
   * swap. Their position in every parameter list is the only thing that decides which becomes the
   * background scheduler and which the UI scheduler.
   */
  private final Provider<Scheduler> backgroundTaskSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  /**
   * Only stores the providers and resolves nothing, so building the factory is cheap and creating
   * the dependencies is deferred until get.
   */
  public WorkflowCameraPresenter_Factory(
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider, Provider<SaveTakenPictureUseCase> saveTakenPictureUseCaseProvider, Provider<SaveCameraFrameUseCase> saveCameraFrameUseCaseProvider, Provider<WorkflowDetectionUseCase> workflowDetectionUseCaseProvider, Provider<RemovePageUseCase> removePageUseCaseProvider, Provider<Navigator> navigatorProvider, Provider<Scheduler> backgroundTaskSchedulerProvider, Provider<Scheduler> uiSchedulerProvider) {
    this.checkCameraPermissionUseCaseProvider = checkCameraPermissionUseCaseProvider;
    this.saveTakenPictureUseCaseProvider = saveTakenPictureUseCaseProvider;
    this.saveCameraFrameUseCaseProvider = saveCameraFrameUseCaseProvider;
    this.workflowDetectionUseCaseProvider = workflowDetectionUseCaseProvider;
    this.removePageUseCaseProvider = removePageUseCaseProvider;
    this.navigatorProvider = navigatorProvider;
    this.backgroundTaskSchedulerProvider = backgroundTaskSchedulerProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
  }

  @Override
  public WorkflowCameraPresenter get() {
    // Passes the stored providers rather than their values, so provideInstance resolves them
    // afresh on every call.
    return provideInstance(checkCameraPermissionUseCaseProvider, saveTakenPictureUseCaseProvider, saveCameraFrameUseCaseProvider, workflowDetectionUseCaseProvider, removePageUseCaseProvider, navigatorProvider, backgroundTaskSchedulerProvider, uiSchedulerProvider);
  }

  public static WorkflowCameraPresenter provideInstance(
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider, Provider<SaveTakenPictureUseCase> saveTakenPictureUseCaseProvider, Provider<SaveCameraFrameUseCase> saveCameraFrameUseCaseProvider, Provider<WorkflowDetectionUseCase> workflowDetectionUseCaseProvider, Provider<RemovePageUseCase> removePageUseCaseProvider, Provider<Navigator> navigatorProvider, Provider<Scheduler> backgroundTaskSchedulerProvider, Provider<Scheduler> uiSchedulerProvider) {
    // Java evaluates the arguments left to right, so each provider's get runs in the listed order.
    // If any get throws, construction stops and no presenter is made.
    return new WorkflowCameraPresenter(checkCameraPermissionUseCaseProvider.get(), saveTakenPictureUseCaseProvider.get(), saveCameraFrameUseCaseProvider.get(), workflowDetectionUseCaseProvider.get(), removePageUseCaseProvider.get(), navigatorProvider.get(), backgroundTaskSchedulerProvider.get(), uiSchedulerProvider.get());
  }

  public static WorkflowCameraPresenter_Factory create(
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider, Provider<SaveTakenPictureUseCase> saveTakenPictureUseCaseProvider, Provider<SaveCameraFrameUseCase> saveCameraFrameUseCaseProvider, Provider<WorkflowDetectionUseCase> workflowDetectionUseCaseProvider, Provider<RemovePageUseCase> removePageUseCaseProvider, Provider<Navigator> navigatorProvider, Provider<Scheduler> backgroundTaskSchedulerProvider, Provider<Scheduler> uiSchedulerProvider) {
    // Returns a new factory on each call. The factory holds no state beyond the providers, so two
    // factories over the same providers behave alike.
    return new WorkflowCameraPresenter_Factory(checkCameraPermissionUseCaseProvider, saveTakenPictureUseCaseProvider, saveCameraFrameUseCaseProvider, workflowDetectionUseCaseProvider, removePageUseCaseProvider, navigatorProvider, backgroundTaskSchedulerProvider, uiSchedulerProvider);
  }

  /**
   * Takes dependencies that are already built, in the same order as provideInstance, with
   * backgroundTaskScheduler before uiScheduler. Passing the two schedulers reversed still
   * compiles.
   */
  public static WorkflowCameraPresenter newWorkflowCameraPresenter(CheckCameraPermissionUseCase checkCameraPermissionUseCase, SaveTakenPictureUseCase saveTakenPictureUseCase, SaveCameraFrameUseCase saveCameraFrameUseCase, WorkflowDetectionUseCase workflowDetectionUseCase, RemovePageUseCase removePageUseCase, Navigator navigator, Scheduler backgroundTaskScheduler, Scheduler uiScheduler) {
    return new WorkflowCameraPresenter(checkCameraPermissionUseCase, saveTakenPictureUseCase, saveCameraFrameUseCase, workflowDetectionUseCase, removePageUseCase, navigator, backgroundTaskScheduler, uiScheduler);
  }
}
