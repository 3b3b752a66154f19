package net.syvodor.snap.settings;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.syvodor.snap.storage.BlobStorage;

/**
 * Dagger factory for the blob (OCR asset) settings (generated-shape, hand-named like the other
 * SDK factories); each get() builds new settings over the shared preferences.
 */
public final class OcrSettingsFactory implements Factory<BlobStorage> {
  private final Provider<SharedPreferences> preferencesProvider;

  @Override public BlobStorage get() {
    return provideBlobStorage(preferencesProvider);
  }

  public OcrSettingsFactory(Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public static BlobStorage provideBlobStorage(Provider<SharedPreferences> preferencesProvider) {
    return new BlobStorage(preferencesProvider.get());
  }

  public static OcrSettingsFactory create(Provider<SharedPreferences> preferencesProvider) {
    return new OcrSettingsFactory(preferencesProvider);
  }

  public static BlobStorage newBlobStorage(SharedPreferences preferences) {
    return new BlobStorage(preferences);
  }
}
