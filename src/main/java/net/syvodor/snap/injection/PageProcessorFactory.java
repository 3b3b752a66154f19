/*
 * Produces a PageProcessor on each get() by resolving its two providers and passing the results to
 * GalleroSdkModule.providePageProcessor. The Context is resolved first, then the PageFileStorage.
 * The proxy turns a null result into a NullPointerException with the message shown.
 */
package net.syvodor.snap.injection;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.process.PageProcessor;

import javax.inject.Provider;

/**
 * Dagger factory for PageProcessor, taking types from the io.gallero.sdk packages instead of
 * net.syvodor.snap; it needs an Android Context and PageFileStorage.
 */
public final class PageProcessorFactory implements Factory<PageProcessor> {
  private final GalleroSdkModule module;

  private final Provider<Context> contextProvider;

  /**
   * Held as a Provider, so no PageFileStorage is obtained until get() runs.
   */
  private final Provider<PageFileStorage> pageFileStorageProvider;

  public PageProcessorFactory(
      GalleroSdkModule module,
      Provider<Context> contextProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
  }

  @Override
  public PageProcessor get() {
    return providePageProcessor(module, contextProvider, pageFileStorageProvider);
  }

  public static PageProcessorFactory create(
      GalleroSdkModule module,
      Provider<Context> contextProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    return new PageProcessorFactory(module, contextProvider, pageFileStorageProvider);
  }

  /**
   * Entry point for callers that already hold a Context and a PageFileStorage; it applies the same
   * null check as get().
   */
  public static PageProcessor proxyProvidePageProcessor(
      GalleroSdkModule instance,
      Context context,
      PageFileStorage pageFileStorage) {
    return Preconditions.checkNotNull(
        instance.providePageProcessor(context, pageFileStorage),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PageProcessor providePageProcessor(
      GalleroSdkModule module,
      Provider<Context> contextProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    // Both providers are resolved on every call, Context first, before the module runs.
    return proxyProvidePageProcessor(module, contextProvider.get(), pageFileStorageProvider.get());
  }
}
