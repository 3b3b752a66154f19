/*
 * Supplies DocumentProcessor instances to Dagger by gathering eight dependencies and passing them
 * to GalleroSdkModule.provideDocumentProcessor. The dependencies are a SapManager, document and
 * page store strategies, Android Resources, a BitmapLruCache, a ComposerFactory, a Document
 * monitor and a Cleaner. get() forwards the stored providers to the static
 * provideDocumentProcessor. That method resolves each provider in order and calls the proxy, which
 * turns a null result into a NullPointerException. Nothing is cached here, so every get() resolves
 * all eight providers and calls the module again.
 */
package net.syvodor.snap.injection;

import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;

import javax.inject.Provider;

import net.syvodor.snap.entity.Document;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageStoreStrategy;
import net.syvodor.snap.persistence.cleanup.Cleaner;
import net.syvodor.snap.process.DocumentMonitor;
import net.syvodor.snap.process.DocumentProcessor;
import net.syvodor.snap.process.compose.ComposerFactory;
import net.syvodor.snap.util.bitmap.BitmapLruCache;

public final class DocumentProcessorFactory implements Factory<DocumentProcessor> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<DocumentStoreStrategy> documentStoreStrategyProvider;

  private final Provider<PageStoreStrategy> pageStoreStrategyProvider;

  private final Provider<Resources> resourcesProvider;

  private final Provider<BitmapLruCache> bitmapLruCacheProvider;

  /**
   * Of the type that ComposerFactoryFactory in this package produces.
   */
  private final Provider<ComposerFactory> composerFactoryProvider;

  /**
   * The generic argument is part of the Dagger key, so this needs a DocumentMonitor<Document>
   * binding; the DocumentMonitor<Page> from PageMonitorFactory is a different key and cannot fill
   * it.
   */
  private final Provider<DocumentMonitor<Document>> documentProcessorMonitorProvider;

  private final Provider<Cleaner> cleanerProvider;

  /**
   * Only stores the providers; no dependency is created until get() runs.
   */
  public DocumentProcessorFactory(
      GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<PageStoreStrategy> pageStoreStrategyProvider,
      Provider<Resources> resourcesProvider,
      Provider<BitmapLruCache> bitmapLruCacheProvider,
      Provider<ComposerFactory> composerFactoryProvider,
      Provider<DocumentMonitor<Document>> documentProcessorMonitorProvider,
      Provider<Cleaner> cleanerProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.documentStoreStrategyProvider = documentStoreStrategyProvider;
    this.pageStoreStrategyProvider = pageStoreStrategyProvider;
    this.resourcesProvider = resourcesProvider;
    this.bitmapLruCacheProvider = bitmapLruCacheProvider;
    this.composerFactoryProvider = composerFactoryProvider;
    this.documentProcessorMonitorProvider = documentProcessorMonitorProvider;
    this.cleanerProvider = cleanerProvider;
  }

  @Override
  public DocumentProcessor get() {
    // Arguments are positional. Adding a dependency means extending the fields, the constructor,
    // create, this call and both static methods together, in the same order.
    return provideDocumentProcessor(
        module,
        sapManagerProvider,
        documentStoreStrategyProvider,
        pageStoreStrategyProvider,
        resourcesProvider,
        bitmapLruCacheProvider,
        composerFactoryProvider,
        documentProcessorMonitorProvider,
        cleanerProvider);
  }

  public static DocumentProcessorFactory create(
      GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<PageStoreStrategy> pageStoreStrategyProvider,
      Provider<Resources> resourcesProvider,
      Provider<BitmapLruCache> bitmapLruCacheProvider,
      Provider<ComposerFactory> composerFactoryProvider,
      Provider<DocumentMonitor<Document>> documentProcessorMonitorProvider,
      Provider<Cleaner> cleanerProvider) {
    return new DocumentProcessorFactory(
        module,
        sapManagerProvider,
        documentStoreStrategyProvider,
        pageStoreStrategyProvider,
        resourcesProvider,
        bitmapLruCacheProvider,
        composerFactoryProvider,
        documentProcessorMonitorProvider,
        cleanerProvider);
  }

  /**
   * Parameter order must match GalleroSdkModule.provideDocumentProcessor exactly, because several
   * of these values could be swapped without a compile error only if their types coincided; keep
   * the two lists in step when adding a dependency.
   */
  public static DocumentProcessor proxyProvideDocumentProcessor(
      GalleroSdkModule instance,
      SapManager sapManager,
      DocumentStoreStrategy documentStoreStrategy,
      PageStoreStrategy pageStoreStrategy,
      Resources resources,
      BitmapLruCache bitmapLruCache,
      ComposerFactory composerFactory,
      DocumentMonitor<Document> documentProcessorMonitor,
      Cleaner cleaner) {
    return Preconditions.checkNotNull(
        instance.provideDocumentProcessor(
            sapManager,
            documentStoreStrategy,
            pageStoreStrategy,
            resources,
            bitmapLruCache,
            composerFactory,
            documentProcessorMonitor,
            cleaner),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DocumentProcessor provideDocumentProcessor(
      GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<PageStoreStrategy> pageStoreStrategyProvider,
      Provider<Resources> resourcesProvider,
      Provider<BitmapLruCache> bitmapLruCacheProvider,
      Provider<ComposerFactory> composerFactoryProvider,
      Provider<DocumentMonitor<Document>> documentProcessorMonitorProvider,
      Provider<Cleaner> cleanerProvider) {
    // Resolves all eight providers eagerly, left to right, before the module runs. An exception
    // from any of them aborts the call, and objects already resolved are not passed on.
    return proxyProvideDocumentProcessor(
      module,
      sapManagerProvider.get(),
      documentStoreStrategyProvider.get(),
      pageStoreStrategyProvider.get(),
      resourcesProvider.get(),
      bitmapLruCacheProvider.get(),
      composerFactoryProvider.get(),
      documentProcessorMonitorProvider.get(),
      cleanerProvider.get());
  }
}
