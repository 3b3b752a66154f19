/*
 * Builds MRZ camera presenters through constructor injection from three providers: a
 * camera-permission use case, a navigator and a background scheduler. get delegates to
 * provideInstance, which resolves every provider at call time, so each get can yield a new
 * presenter. create wraps the providers into a factory, while newMRZCameraPresenter builds a
 * presenter from values that are already resolved.
 */
package io.gallero.sdk.ui.view.mrz;

import dagger.internal.Factory;

import io.reactivex.Scheduler;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

import javax.inject.Provider;

public final class MRZCameraPresenter_Factory implements Factory<MRZCameraPresenter> {
  private final Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<Scheduler> backgroundTaskSchedulerProvider;

  public MRZCameraPresenter_Factory(
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider, Provider<Navigator> navigatorProvider, Provider<Scheduler> backgroundTaskSchedulerProvider) {
    this.checkCameraPermissionUseCaseProvider = checkCameraPermissionUseCaseProvider;
    this.navigatorProvider = navigatorProvider;
    this.backgroundTaskSchedulerProvider = backgroundTaskSchedulerProvider;
  }

  @Override
  public MRZCameraPresenter get() {
    // Nothing is cached here, so any scoping or reuse comes from the providers themselves.
    return provideInstance(checkCameraPermissionUseCaseProvider, navigatorProvider, backgroundTaskSchedulerProvider);
  }

  public static MRZCameraPresenter provideInstance(
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider, Provider<Navigator> navigatorProvider, Provider<Scheduler> backgroundTaskSchedulerProvider) {
    return new MRZCameraPresenter(checkCameraPermissionUseCaseProvider.get(), navigatorProvider.get(), backgroundTaskSchedulerProvider.get());
  }

  public static MRZCameraPresenter_Factory create(
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider, Provider<Navigator> navigatorProvider, Provider<Scheduler> backgroundTaskSchedulerProvider) {
    return new MRZCameraPresenter_Factory(checkCameraPermissionUseCaseProvider, navigatorProvider, backgroundTaskSchedulerProvider);
  }

  /**
   * Bypasses the providers entirely, for callers that already hold the three dependencies. The
   * argument order must match the presenter constructor.
   */
  public static MRZCameraPresenter newMRZCameraPresenter(CheckCameraPermissionUseCase checkCameraPermissionUseCase, Navigator navigator, Scheduler backgroundTaskScheduler) {
    return new MRZCameraPresenter(checkCameraPermissionUseCase, navigator, backgroundTaskScheduler);
  }
}
