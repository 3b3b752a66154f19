/*
 * Supplies PageComposer instances to Dagger from GalleroSdkModule.providePageComposer, which
 * receives a ContourDetector, a PageStoreStrategy and Android Resources. get() passes the stored
 * providers to the static providePageComposer, which resolves all three in that order and then
 * calls the proxy. Each get() invokes the module again; nothing is kept between calls.
 */
package net.syvodor.snap.injection;

import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.syvodor.snap.lib.detector.ContourDetector;
import net.syvodor.snap.persistence.PageStoreStrategy;
import net.syvodor.snap.process.compose.PageComposer;

public final class PageComposerFactory implements Factory<PageComposer> {
  private final GalleroSdkModule module;

  /**
   * Of the type that ContourDetectorFactory in this package produces.
   */
  private final Provider<ContourDetector> contourDetectorProvider;

  private final Provider<PageStoreStrategy> pageStoreStrategyProvider;

  private final Provider<Resources> resourcesProvider;

  public PageComposerFactory(
      GalleroSdkModule module,
      Provider<ContourDetector> contourDetectorProvider,
      Provider<PageStoreStrategy> pageStoreStrategyProvider,
      Provider<Resources> resourcesProvider) {
    this.module = module;
    this.contourDetectorProvider = contourDetectorProvider;
    this.pageStoreStrategyProvider = pageStoreStrategyProvider;
    this.resourcesProvider = resourcesProvider;
  }

  @Override
  public PageComposer get() {
    // No instance is kept, so repeated calls each ask the module for a PageComposer.
    return providePageComposer(module, contourDetectorProvider, pageStoreStrategyProvider, resourcesProvider);
  }

  public static PageComposerFactory create(
      GalleroSdkModule module,
      Provider<ContourDetector> contourDetectorProvider,
      Provider<PageStoreStrategy> pageStoreStrategyProvider,
      Provider<Resources> resourcesProvider) {
    return new PageComposerFactory(module, contourDetectorProvider, pageStoreStrategyProvider, resourcesProvider);
  }

  /**
   * Argument order must match GalleroSdkModule.providePageComposer; a null result throws a
   * NullPointerException instead of being returned.
   */
  public static PageComposer proxyProvidePageComposer(
      GalleroSdkModule instance,
      ContourDetector contourDetector,
      PageStoreStrategy pageStoreStrategy,
      Resources resources) {
    return Preconditions.checkNotNull(
        instance.providePageComposer(contourDetector, pageStoreStrategy, resources),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PageComposer providePageComposer(
      GalleroSdkModule module,
      Provider<ContourDetector> contourDetectorProvider,
      Provider<PageStoreStrategy> pageStoreStrategyProvider,
      Provider<Resources> resourcesProvider) {
    // The ContourDetector is resolved first. If building the detector fails, the call stops before
    // the store strategy or Resources are fetched.
    return proxyProvidePageComposer(
      module,
      contourDetectorProvider.get(),
      pageStoreStrategyProvider.get(),
      resourcesProvider.get());
  }
}
