/*
 * Creates SaveTakenPictureUseCase objects for Dagger, each wrapping a DraftPagesRepository drawn
 * from a provider.
 */
package io.gallero.sdk.ui.view.interactor;

import dagger.internal.Factory;

import io.gallero.sdk.persistence.DraftPagesRepository;

import javax.inject.Provider;

public final class SaveTakenPictureUseCase_Factory implements Factory<SaveTakenPictureUseCase> {
  /**
   * Held, not resolved, until a use case is requested.
   */
  private final Provider<DraftPagesRepository> draftSnapRepositoryProvider;

  public SaveTakenPictureUseCase_Factory(
      Provider<DraftPagesRepository> draftSnapRepositoryProvider) {
    this.draftSnapRepositoryProvider = draftSnapRepositoryProvider;
  }

  @Override
  public SaveTakenPictureUseCase get() {
    // Every call constructs a new use case and queries the provider again for the repository.
    return provideInstance(draftSnapRepositoryProvider);
  }

  public static SaveTakenPictureUseCase provideInstance(
      Provider<DraftPagesRepository> draftSnapRepositoryProvider) {
    return new SaveTakenPictureUseCase(draftSnapRepositoryProvider.get());
  }

  /**
   * Only stores the provider, so creating the factory does not touch the repository.
   */
  public static SaveTakenPictureUseCase_Factory create(
      Provider<DraftPagesRepository> draftSnapRepositoryProvider) {
    return new SaveTakenPictureUseCase_Factory(draftSnapRepositoryProvider);
  }

  public static SaveTakenPictureUseCase newSaveTakenPictureUseCase(
      DraftPagesRepository draftSnapRepository) {
    // For callers that already hold a repository and need no provider.
    return new SaveTakenPictureUseCase(draftSnapRepository);
  }
}
