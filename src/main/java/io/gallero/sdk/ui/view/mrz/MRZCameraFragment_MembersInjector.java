/*
 * Injects a fragment's two dependency fields from Dagger providers after the fragment already
 * exists, because these fields are assigned directly rather than passed to a constructor.
 * injectMembers takes one value from each provider and hands it to a static setter. Those setters
 * can also be called directly by code that already holds the values.
 */
package io.gallero.sdk.ui.view.mrz;

import dagger.MembersInjector;

import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

import javax.inject.Provider;

public final class MRZCameraFragment_MembersInjector implements MembersInjector<MRZCameraFragment> {
  private final Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

  private final Provider<MRZCameraPresenter> mrzCameraPresenterProvider;

  public MRZCameraFragment_MembersInjector(
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider, Provider<MRZCameraPresenter> mrzCameraPresenterProvider) {
    this.checkCameraPermissionUseCaseProvider = checkCameraPermissionUseCaseProvider;
    this.mrzCameraPresenterProvider = mrzCameraPresenterProvider;
  }

  public static MembersInjector<MRZCameraFragment> create(
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider, Provider<MRZCameraPresenter> mrzCameraPresenterProvider) {
    return new MRZCameraFragment_MembersInjector(checkCameraPermissionUseCaseProvider, mrzCameraPresenterProvider);
  }

  @Override
  public void injectMembers(MRZCameraFragment instance) {
    // The permission use case is set before the presenter. Whether each get call returns a new or
    // a shared instance depends on how the provider is bound.
    injectCheckCameraPermissionUseCase(instance, checkCameraPermissionUseCaseProvider.get());
    injectMrzCameraPresenter(instance, mrzCameraPresenterProvider.get());
  }

  public static void injectCheckCameraPermissionUseCase(MRZCameraFragment instance,
      CheckCameraPermissionUseCase checkCameraPermissionUseCase) {
    // Assigns the field directly, so the field must not be private and must be visible from this
    // package.
    instance.checkCameraPermissionUseCase = checkCameraPermissionUseCase;
  }

  public static void injectMrzCameraPresenter(MRZCameraFragment instance,
      MRZCameraPresenter mrzCameraPresenter) {
    instance.mrzCameraPresenter = mrzCameraPresenter;
  }
}
