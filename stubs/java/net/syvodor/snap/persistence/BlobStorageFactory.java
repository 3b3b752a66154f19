package net.syvodor.snap.persistence;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for BlobStoreStrategy (generated-shape, hand-named like the other SDK factories); each
 * get() builds a new strategy over the shared application and preferences.
 */
public final class BlobStorageFactory implements Factory<BlobStoreStrategy> {
  private final Provider<Application> applicationProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  @Override public BlobStoreStrategy get() {
    return provideBlobStoreStrategy(applicationProvider, preferencesProvider);
  }

  public BlobStorageFactory(Provider<Application> applicationProvider,
      Provider<SharedPreferences> preferencesProvider) {
    this.applicationProvider = applicationProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static BlobStoreStrategy provideBlobStoreStrategy(Provider<Application> applicationProvider,
      Provider<SharedPreferences> preferencesProvider) {
    return new BlobStoreStrategy(applicationProvider.get(), preferencesProvider.get());
  }

  public static BlobStorageFactory create(Provider<Application> applicationProvider,
      Provider<SharedPreferences> preferencesProvider) {
    return new BlobStorageFactory(applicationProvider, preferencesProvider);
  }

  public static BlobStoreStrategy newBlobStoreStrategy(Application application, SharedPreferences preferences) {
    return new BlobStoreStrategy(application, preferences);
  }
}
