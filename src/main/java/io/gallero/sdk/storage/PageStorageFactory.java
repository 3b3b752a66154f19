/*
 * Dagger factory that gets PageStorage from SdkStorageModule. On each get() it resolves the
 * PageStorageSettings provider, hands the settings to the module's providePageStorage, and rejects
 * a null result.
 */
package io.gallero.sdk.storage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.persistence.PageStorageSettings;

import javax.inject.Provider;

public final class PageStorageFactory implements Factory<PageStorage> {
  private final SdkStorageModule module;

  private final Provider<PageStorageSettings> pageStorageSettingsProvider;

  public PageStorageFactory(SdkStorageModule module,
      Provider<PageStorageSettings> pageStorageSettingsProvider) {
    this.module = module;
    this.pageStorageSettingsProvider = pageStorageSettingsProvider;
  }

  @Override
  public PageStorage get() {
    return providePageStorage(module, pageStorageSettingsProvider);
  }

  public static PageStorage providePageStorage(SdkStorageModule module,
      Provider<PageStorageSettings> pageStorageSettingsProvider) {
    // The settings are fetched on every call, so a provider that returns a fresh object yields
    // storage built from fresh settings.
    return proxyProvidePageStorage(module, pageStorageSettingsProvider.get());
  }

  public static PageStorageFactory create(SdkStorageModule module,
      Provider<PageStorageSettings> pageStorageSettingsProvider) {
    return new PageStorageFactory(module, pageStorageSettingsProvider);
  }

  public static PageStorage proxyProvidePageStorage(SdkStorageModule instance,
      PageStorageSettings pageStorageSettings) {
    // A null from the module causes a NullPointerException with this message instead of a null
    // return value.
    return Preconditions.checkNotNull(instance.providePageStorage(pageStorageSettings), "Cannot return null from a non-@Nullable @Provides method");
  }
}
