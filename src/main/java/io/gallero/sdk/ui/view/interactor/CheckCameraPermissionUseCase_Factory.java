/*
 * Creates CheckCameraPermissionUseCase objects for Dagger from an Android Context supplied by a
 * provider.
 */
package io.gallero.sdk.ui.view.interactor;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CheckCameraPermissionUseCase_Factory implements Factory<CheckCameraPermissionUseCase> {
  private final Provider<Context> contextProvider;

  public CheckCameraPermissionUseCase_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CheckCameraPermissionUseCase get() {
    // Each call builds a new use case, asking the provider for the Context again each time.
    return provideInstance(contextProvider);
  }

  public static CheckCameraPermissionUseCase provideInstance(
      Provider<Context> contextProvider) {
    return new CheckCameraPermissionUseCase(contextProvider.get());
  }

  public static CheckCameraPermissionUseCase_Factory create(
      Provider<Context> contextProvider) {
    return new CheckCameraPermissionUseCase_Factory(contextProvider);
  }

  /**
   * Builds directly from a Context the caller already holds, bypassing the provider.
   */
  public static CheckCameraPermissionUseCase newCheckCameraPermissionUseCase(Context context) {
    return new CheckCameraPermissionUseCase(context);
  }
}
