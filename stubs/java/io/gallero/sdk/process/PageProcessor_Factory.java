package io.gallero.sdk.process;

import android.content.Context;

import dagger.internal.Factory;

import io.gallero.sdk.persistence.PageFileStorage;

import javax.inject.Provider;

/**
 * Dagger factory for PageProcessor (generated-shape, written by hand): each get() builds a new
 * processor with the context and page file storage the providers give.
 */
public final class PageProcessor_Factory implements Factory<PageProcessor> {
  private final Provider<Context> contextProvider;

  private final Provider<PageFileStorage> pageFileStorageProvider;

  public PageProcessor_Factory(Provider<Context> contextProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    this.contextProvider = contextProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
  }

  @Override
  public PageProcessor get() {
    return provideInstance(contextProvider, pageFileStorageProvider);
  }

  public static PageProcessor provideInstance(Provider<Context> contextProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    return new PageProcessor(contextProvider.get(), pageFileStorageProvider.get());
  }

  public static PageProcessor_Factory create(Provider<Context> contextProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    return new PageProcessor_Factory(contextProvider, pageFileStorageProvider);
  }

  public static PageProcessor newPageProcessor(Context context, PageFileStorage pageFileStorage) {
    return new PageProcessor(context, pageFileStorage);
  }
}
