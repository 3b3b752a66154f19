package net.syvodor.snap.injection;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.process.PDFRenderer;

import javax.inject.Provider;

import net.syvodor.snap.persistence.PageFactory;
import net.syvodor.snap.persistence.cleanup.Cleaner;
import net.syvodor.snap.process.DocumentProcessor;
import net.syvodor.snap.process.draft.DocumentDraftExtractor;

/**
 * Dagger factory for GalleroSdkModule.providePdfRenderer (generated-shape, hand-named like the other SDK
 * factories); providePdfRenderer takes the values themselves, as the component calls it.
 */
public final class PdfRendererFactory implements Factory<PDFRenderer> {
  private final GalleroSdkModule module;

  private final Provider<Context> contextProvider;

  private final Provider<DocumentDraftExtractor> documentDraftExtractorProvider;

  private final Provider<PageFactory> pageFactoryProvider;

  private final Provider<DocumentProcessor> documentProcessorProvider;

  private final Provider<PageFileStorage> pageFileStorageProvider;

  private final Provider<Cleaner> cleanerProvider;

  public PdfRendererFactory(GalleroSdkModule module,
      Provider<Context> contextProvider,
      Provider<DocumentDraftExtractor> documentDraftExtractorProvider,
      Provider<PageFactory> pageFactoryProvider,
      Provider<DocumentProcessor> documentProcessorProvider,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<Cleaner> cleanerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.documentDraftExtractorProvider = documentDraftExtractorProvider;
    this.pageFactoryProvider = pageFactoryProvider;
    this.documentProcessorProvider = documentProcessorProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
    this.cleanerProvider = cleanerProvider;
  }

  @Override
  public PDFRenderer get() {
    return providePdfRenderer(module, contextProvider.get(), documentDraftExtractorProvider.get(), pageFactoryProvider.get(), documentProcessorProvider.get(), pageFileStorageProvider.get(), cleanerProvider.get());
  }

  public static PdfRendererFactory create(GalleroSdkModule module,
      Provider<Context> contextProvider,
      Provider<DocumentDraftExtractor> documentDraftExtractorProvider,
      Provider<PageFactory> pageFactoryProvider,
      Provider<DocumentProcessor> documentProcessorProvider,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<Cleaner> cleanerProvider) {
    return new PdfRendererFactory(module, contextProvider, documentDraftExtractorProvider, pageFactoryProvider, documentProcessorProvider, pageFileStorageProvider, cleanerProvider);
  }

  public static PDFRenderer providePdfRenderer(GalleroSdkModule instance,
      Context context,
      DocumentDraftExtractor documentDraftExtractor,
      PageFactory pageFactory,
      DocumentProcessor documentProcessor,
      PageFileStorage pageFileStorage,
      Cleaner cleaner) {
    return Preconditions.checkNotNull(instance.providePdfRenderer(context, documentDraftExtractor, pageFactory, documentProcessor, pageFileStorage, cleaner),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
