/*
 * Creates RemovePageUseCase objects for Dagger, handing each one a Cleaner taken from a provider.
 */
package io.gallero.sdk.ui.view.interactor;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.syvodor.snap.persistence.cleanup.Cleaner;

public final class RemovePageUseCase_Factory implements Factory<RemovePageUseCase> {
  private final Provider<Cleaner> cleanerProvider;

  public RemovePageUseCase_Factory(Provider<Cleaner> cleanerProvider) {
    this.cleanerProvider = cleanerProvider;
  }

  @Override
  public RemovePageUseCase get() {
    // Returns a new use case on every call; whether the Cleaner is shared or fresh is up to the
    // provider's binding.
    return provideInstance(cleanerProvider);
  }

  public static RemovePageUseCase provideInstance(Provider<Cleaner> cleanerProvider) {
    return new RemovePageUseCase(cleanerProvider.get());
  }

  public static RemovePageUseCase_Factory create(Provider<Cleaner> cleanerProvider) {
    return new RemovePageUseCase_Factory(cleanerProvider);
  }

  /**
   * For callers that already hold a Cleaner.
   */
  public static RemovePageUseCase newRemovePageUseCase(Cleaner cleaner) {
    return new RemovePageUseCase(cleaner);
  }
}
