// Stand-in for Dagger's generated members injector of CameraFragment (no annotation processor
// runs; same shape as the generated injectors in src/main/java).
package io.gallero.sdk.ui.view.camera;

import dagger.MembersInjector;

import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

import javax.inject.Provider;

public final class CameraFragment_MembersInjector implements MembersInjector<CameraFragment> {
  private final Provider<CameraPresenter> cameraPresenterProvider;

  private final Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

  public CameraFragment_MembersInjector(Provider<CameraPresenter> cameraPresenterProvider,
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider) {
    this.cameraPresenterProvider = cameraPresenterProvider;
    this.checkCameraPermissionUseCaseProvider = checkCameraPermissionUseCaseProvider;
  }

  public static MembersInjector<CameraFragment> create(Provider<CameraPresenter> cameraPresenterProvider,
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider) {
    return new CameraFragment_MembersInjector(cameraPresenterProvider, checkCameraPermissionUseCaseProvider);
  }

  @Override
  public void injectMembers(CameraFragment instance) {
    injectCameraPresenter(instance, cameraPresenterProvider.get());
    injectCheckCameraPermissionUseCase(instance, checkCameraPermissionUseCaseProvider.get());
  }

  public static void injectCameraPresenter(CameraFragment instance, CameraPresenter cameraPresenter) {
    instance.cameraPresenter = cameraPresenter;
  }

  public static void injectCheckCameraPermissionUseCase(CameraFragment instance,
      CheckCameraPermissionUseCase checkCameraPermissionUseCase) {
    instance.checkCameraPermissionUseCase = checkCameraPermissionUseCase;
  }
}
