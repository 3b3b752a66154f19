/*
 * Builds CameraPresenter instances for Dagger from five providers: the camera permission check,
 * the use case that saves a taken picture, a Navigator and two RxJava Schedulers. get delegates to
 * provideInstance, which resolves every provider once per call and passes the results straight to
 * the constructor; newCameraPresenter does the same from ready values.
 */
package io.gallero.sdk.ui.view.camera;

import dagger.internal.Factory;

import io.reactivex.Scheduler;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase;

import javax.inject.Provider;

public final class CameraPresenter_Factory implements Factory<CameraPresenter> {
  private final Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

  private final Provider<SaveTakenPictureUseCase> saveTakenPictureUseCaseProvider;

  private final Provider<Navigator> navigatorProvider;

  /**
   * Both scheduler providers share the type Provider<Scheduler>, so the compiler cannot catch them
   * being swapped; the background one must come fourth and the UI one fifth in every constructor
   * and method here.
   */
  private final Provider<Scheduler> backgroundTaskSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  public CameraPresenter_Factory(
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider,
      Provider<SaveTakenPictureUseCase> saveTakenPictureUseCaseProvider,
      Provider<Navigator> navigatorProvider,
      Provider<Scheduler> backgroundTaskSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    this.checkCameraPermissionUseCaseProvider = checkCameraPermissionUseCaseProvider;
    this.saveTakenPictureUseCaseProvider = saveTakenPictureUseCaseProvider;
    this.navigatorProvider = navigatorProvider;
    this.backgroundTaskSchedulerProvider = backgroundTaskSchedulerProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
  }

  @Override
  public CameraPresenter get() {
    // A new CameraPresenter is built on every call, since provideInstance always uses new.
    return provideInstance(checkCameraPermissionUseCaseProvider, saveTakenPictureUseCaseProvider, navigatorProvider, backgroundTaskSchedulerProvider, uiSchedulerProvider);
  }

  public static CameraPresenter provideInstance(
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider,
      Provider<SaveTakenPictureUseCase> saveTakenPictureUseCaseProvider,
      Provider<Navigator> navigatorProvider, Provider<Scheduler> backgroundTaskSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    // Providers are queried left to right in parameter order; if one throws, the presenter is not
    // built and the exception reaches the caller.
    return new CameraPresenter(checkCameraPermissionUseCaseProvider.get(), saveTakenPictureUseCaseProvider.get(), navigatorProvider.get(), backgroundTaskSchedulerProvider.get(), uiSchedulerProvider.get());
  }

  public static CameraPresenter_Factory create(
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider,
      Provider<SaveTakenPictureUseCase> saveTakenPictureUseCaseProvider,
      Provider<Navigator> navigatorProvider,
      Provider<Scheduler> backgroundTaskSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    // Only stores the providers; nothing is resolved until get is called.
    return new CameraPresenter_Factory(checkCameraPermissionUseCaseProvider, saveTakenPictureUseCaseProvider, navigatorProvider, backgroundTaskSchedulerProvider, uiSchedulerProvider);
  }

  public static CameraPresenter newCameraPresenter(
      CheckCameraPermissionUseCase checkCameraPermissionUseCase,
      SaveTakenPictureUseCase saveTakenPictureUseCase, Navigator navigator,
      Scheduler backgroundTaskScheduler, Scheduler uiScheduler) {
    return new CameraPresenter(checkCameraPermissionUseCase, saveTakenPictureUseCase, navigator, backgroundTaskScheduler, uiScheduler);
  }
}
