/*
 * Dagger factory that gets PageFileStorage from SdkStorageModule. get() resolves a
 * PageStorageProcessor and a PageStorage from their providers and passes both to the module's
 * providePageFileStorage. The module does the actual construction, and a null result is rejected
 * rather than handed to the caller.
 */
package io.gallero.sdk.storage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.persistence.PageStorageProcessor;

import javax.inject.Provider;

public final class PageFileStorageFactory
    implements Factory<PageFileStorage> {
  private final SdkStorageModule module;

  private final Provider<PageStorageProcessor> pageStorageProcessorProvider;

  private final Provider<PageStorage> pageStorageProvider;

  public PageFileStorageFactory(SdkStorageModule module,
      Provider<PageStorageProcessor> pageStorageProcessorProvider,
      Provider<PageStorage> pageStorageProvider) {
    this.module = module;
    this.pageStorageProcessorProvider = pageStorageProcessorProvider;
    this.pageStorageProvider = pageStorageProvider;
  }

  @Override
  public PageFileStorage get() {
    // The module instance is fixed when the factory is created, while the two dependencies are
    // fetched again on every call.
    return providePageFileStorage(module, pageStorageProcessorProvider, pageStorageProvider);
  }

  public static PageFileStorage providePageFileStorage(SdkStorageModule module,
      Provider<PageStorageProcessor> pageStorageProcessorProvider,
      Provider<PageStorage> pageStorageProvider) {
    // The processor is resolved before the storage, then both go to the proxy, which carries out
    // the null check.
    return proxyProvidePageFileStorage(module, pageStorageProcessorProvider.get(), pageStorageProvider.get());
  }

  public static PageFileStorageFactory create(SdkStorageModule module,
      Provider<PageStorageProcessor> pageStorageProcessorProvider,
      Provider<PageStorage> pageStorageProvider) {
    return new PageFileStorageFactory(module, pageStorageProcessorProvider, pageStorageProvider);
  }

  public static PageFileStorage proxyProvidePageFileStorage(SdkStorageModule instance,
      PageStorageProcessor pageStorageProcessor, PageStorage pageStorage) {
    // If the module returns null, Preconditions.checkNotNull throws a NullPointerException
    // carrying the given message, so callers never receive null.
    return Preconditions.checkNotNull(instance.providePageFileStorage(pageStorageProcessor, pageStorage), "Cannot return null from a non-@Nullable @Provides method");
  }
}
