package net.syvodor.snap.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.syvodor.snap.persistence.PageStoreStrategy;
import net.syvodor.snap.persistence.cleanup.UnreferencedSourcesProvider;

/**
 * Dagger factory for GalleroSdkModule.provideUnreferencedSourcesProvider (generated-shape, hand-named like the other SDK
 * factories); provideUnreferencedSourcesProvider takes the values themselves, as the component calls it.
 */
public final class UnreferencedSourcesProviderFactory implements Factory<UnreferencedSourcesProvider> {
  private final GalleroSdkModule module;

  private final Provider<PageStoreStrategy> pageStoreStrategyProvider;

  public UnreferencedSourcesProviderFactory(GalleroSdkModule module,
      Provider<PageStoreStrategy> pageStoreStrategyProvider) {
    this.module = module;
    this.pageStoreStrategyProvider = pageStoreStrategyProvider;
  }

  @Override
  public UnreferencedSourcesProvider get() {
    return provideUnreferencedSourcesProvider(module, pageStoreStrategyProvider.get());
  }

  public static UnreferencedSourcesProviderFactory create(GalleroSdkModule module,
      Provider<PageStoreStrategy> pageStoreStrategyProvider) {
    return new UnreferencedSourcesProviderFactory(module, pageStoreStrategyProvider);
  }

  public static UnreferencedSourcesProvider provideUnreferencedSourcesProvider(GalleroSdkModule instance,
      PageStoreStrategy pageStoreStrategy) {
    return Preconditions.checkNotNull(instance.provideUnreferencedSourcesProvider(pageStoreStrategy),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
