package net.syvodor.snap.process.compose;

import dagger.internal.Factory;

import io.gallero.sap.SapManager;

import javax.inject.Provider;

import net.syvodor.snap.blob.BlobManager;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.provision.PdfRenderer;

/**
 * Dagger factory for the text-layer composers of the OCR feature (generated-shape, hand-named
 * like the other SDK factories). A text layer needs recognised text, and there is no OCR engine
 * here, so the composers it gives are the plain image composers.
 */
public final class ComposerFactoryProvider implements Factory<ComposerFactory> {
  private final Provider<SimpleComposer> simpleComposerProvider;

  @Override public ComposerFactory get() {
    return provideComposerFactory(simpleComposerProvider);
  }

  public ComposerFactoryProvider(Provider<SimpleComposer> simpleComposerProvider) {
    this.simpleComposerProvider = simpleComposerProvider;
  }

  public static ComposerFactory provideComposerFactory(
      Provider<SimpleComposer> simpleComposerProvider) {
    return new BaseComposerFactory(simpleComposerProvider.get(), simpleComposerProvider.get());
  }

  public static ComposerFactoryProvider create(
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<BlobManager> blobManagerProvider,
      Provider<PdfRenderer> pdfRendererProvider,
      Provider<SimpleComposer> simpleComposerProvider,
      Provider<SapManager> sapManagerProvider) {
    return new ComposerFactoryProvider(simpleComposerProvider);
  }
}
