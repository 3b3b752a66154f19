package io.gallero.sdk.persistence;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for PageStorageProcessor (generated-shape, written by hand): each get() builds a
 * new processor over the storage and settings the providers give.
 */
public final class PageStorageProcessor_Factory implements Factory<PageStorageProcessor> {
  private final Provider<PageStorage> pageStorageProvider;

  private final Provider<PageStorageSettings> pageStorageSettingsProvider;

  public PageStorageProcessor_Factory(Provider<PageStorage> pageStorageProvider,
      Provider<PageStorageSettings> pageStorageSettingsProvider) {
    this.pageStorageProvider = pageStorageProvider;
    this.pageStorageSettingsProvider = pageStorageSettingsProvider;
  }

  @Override
  public PageStorageProcessor get() {
    return provideInstance(pageStorageProvider, pageStorageSettingsProvider);
  }

  public static PageStorageProcessor provideInstance(Provider<PageStorage> pageStorageProvider,
      Provider<PageStorageSettings> pageStorageSettingsProvider) {
    return new PageStorageProcessor(pageStorageProvider.get(), pageStorageSettingsProvider.get());
  }

  public static PageStorageProcessor_Factory create(Provider<PageStorage> pageStorageProvider,
      Provider<PageStorageSettings> pageStorageSettingsProvider) {
    return new PageStorageProcessor_Factory(pageStorageProvider, pageStorageSettingsProvider);
  }

  public static PageStorageProcessor newPageStorageProcessor(PageStorage pageStorage,
      PageStorageSettings pageStorageSettings) {
    return new PageStorageProcessor(pageStorage, pageStorageSettings);
  }
}
