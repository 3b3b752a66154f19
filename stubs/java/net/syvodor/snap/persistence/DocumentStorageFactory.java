package net.syvodor.snap.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for DocumentStoreStrategy (generated-shape, hand-named like the other SDK factories); each
 * get() builds a new strategy over the shared context and preferences.
 */
public final class DocumentStorageFactory implements Factory<DocumentStoreStrategy> {
  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  @Override public DocumentStoreStrategy get() {
    return provideDocumentStoreStrategy(contextProvider, preferencesProvider);
  }

  public DocumentStorageFactory(Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static DocumentStoreStrategy provideDocumentStoreStrategy(Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider) {
    return new DocumentStoreStrategy(contextProvider.get(), preferencesProvider.get());
  }

  public static DocumentStorageFactory create(Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider) {
    return new DocumentStorageFactory(contextProvider, preferencesProvider);
  }

  public static DocumentStoreStrategy newDocumentStoreStrategy(Context context, SharedPreferences preferences) {
    return new DocumentStoreStrategy(context, preferences);
  }
}
