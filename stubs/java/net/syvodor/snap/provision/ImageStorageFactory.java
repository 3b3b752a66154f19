package net.syvodor.snap.provision;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.syvodor.snap.persistence.BlobStoreStrategy;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageStoreStrategy;

/**
 * Dagger factory for PdfRenderer (generated-shape, hand-named like the other SDK factories); each
 * get() builds a new renderer.
 */
public final class ImageStorageFactory implements Factory<PdfRenderer> {
  private final Provider<Context> contextProvider;

  private final Provider<DocumentStoreStrategy> documentStoreStrategyProvider;

  private final Provider<PageStoreStrategy> pageStoreStrategyProvider;

  private final Provider<BlobStoreStrategy> blobStoreStrategyProvider;

  @Override public PdfRenderer get() {
    return providePdfRenderer(contextProvider, documentStoreStrategyProvider,
        pageStoreStrategyProvider, blobStoreStrategyProvider);
  }

  public ImageStorageFactory(Provider<Context> contextProvider,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<PageStoreStrategy> pageStoreStrategyProvider,
      Provider<BlobStoreStrategy> blobStoreStrategyProvider) {
    this.contextProvider = contextProvider;
    this.documentStoreStrategyProvider = documentStoreStrategyProvider;
    this.pageStoreStrategyProvider = pageStoreStrategyProvider;
    this.blobStoreStrategyProvider = blobStoreStrategyProvider;
  }

  public static PdfRenderer providePdfRenderer(Provider<Context> contextProvider,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<PageStoreStrategy> pageStoreStrategyProvider,
      Provider<BlobStoreStrategy> blobStoreStrategyProvider) {
    return new PdfRenderer(contextProvider.get(), documentStoreStrategyProvider.get(),
        pageStoreStrategyProvider.get(), blobStoreStrategyProvider.get());
  }

  public static ImageStorageFactory create(Provider<Context> contextProvider,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<PageStoreStrategy> pageStoreStrategyProvider,
      Provider<BlobStoreStrategy> blobStoreStrategyProvider) {
    return new ImageStorageFactory(contextProvider, documentStoreStrategyProvider,
        pageStoreStrategyProvider, blobStoreStrategyProvider);
  }
}
