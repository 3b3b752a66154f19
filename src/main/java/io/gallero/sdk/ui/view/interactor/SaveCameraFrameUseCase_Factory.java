/*
 * Creates SaveCameraFrameUseCase objects for Dagger around a DraftPagesRepository obtained from a
 * provider.
 */
package io.gallero.sdk.ui.view.interactor;

import dagger.internal.Factory;

import io.gallero.sdk.persistence.DraftPagesRepository;

import javax.inject.Provider;

public final class SaveCameraFrameUseCase_Factory implements Factory<SaveCameraFrameUseCase> {
  /**
   * Resolved only when get or provideInstance runs, never when the factory is created.
   */
  private final Provider<DraftPagesRepository> draftSnapRepositoryProvider;

  public SaveCameraFrameUseCase_Factory(
      Provider<DraftPagesRepository> draftSnapRepositoryProvider) {
    this.draftSnapRepositoryProvider = draftSnapRepositoryProvider;
  }

  @Override
  public SaveCameraFrameUseCase get() {
    // Builds a new use case per call; whether successive use cases share one repository depends on
    // the provider.
    return provideInstance(draftSnapRepositoryProvider);
  }

  public static SaveCameraFrameUseCase provideInstance(
      Provider<DraftPagesRepository> draftSnapRepositoryProvider) {
    return new SaveCameraFrameUseCase(draftSnapRepositoryProvider.get());
  }

  public static SaveCameraFrameUseCase_Factory create(
      Provider<DraftPagesRepository> draftSnapRepositoryProvider) {
    return new SaveCameraFrameUseCase_Factory(draftSnapRepositoryProvider);
  }

  public static SaveCameraFrameUseCase newSaveCameraFrameUseCase(
      DraftPagesRepository draftSnapRepository) {
    // Bypasses the provider for callers that already hold a repository.
    return new SaveCameraFrameUseCase(draftSnapRepository);
  }
}
