/*
 * Builds BarcodeCameraPresenter instances for Dagger by resolving a permission-check use case and
 * a Navigator from their providers and passing both to the presenter's constructor. create wraps
 * the providers in a factory, get delegates to provideInstance, and newBarcodeCameraPresenter
 * builds from ready values when no providers are at hand.
 */
package io.gallero.sdk.ui.view.barcode;

import dagger.internal.Factory;

import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

import javax.inject.Provider;

public final class BarcodeCameraPresenter_Factory implements Factory<BarcodeCameraPresenter> {
  private final Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

  private final Provider<Navigator> navigatorProvider;

  public BarcodeCameraPresenter_Factory(
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider,
      Provider<Navigator> navigatorProvider) {
    this.checkCameraPermissionUseCaseProvider = checkCameraPermissionUseCaseProvider;
    this.navigatorProvider = navigatorProvider;
  }

  @Override
  public BarcodeCameraPresenter get() {
    // Each call constructs a new presenter; any sharing comes from how this factory itself is
    // bound, not from this method.
    return provideInstance(checkCameraPermissionUseCaseProvider, navigatorProvider);
  }

  public static BarcodeCameraPresenter provideInstance(
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider,
      Provider<Navigator> navigatorProvider) {
    // Arguments are evaluated left to right, so the use case provider is queried before the
    // navigator provider.
    return new BarcodeCameraPresenter(checkCameraPermissionUseCaseProvider.get(), navigatorProvider.get());
  }

  public static BarcodeCameraPresenter_Factory create(
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider,
      Provider<Navigator> navigatorProvider) {
    return new BarcodeCameraPresenter_Factory(checkCameraPermissionUseCaseProvider, navigatorProvider);
  }

  public static BarcodeCameraPresenter newBarcodeCameraPresenter(
      CheckCameraPermissionUseCase checkCameraPermissionUseCase, Navigator navigator) {
    return new BarcodeCameraPresenter(checkCameraPermissionUseCase, navigator);
  }
}
