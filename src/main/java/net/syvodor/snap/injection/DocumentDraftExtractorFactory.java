/*
 * Supplies the DocumentDraftExtractor binding to Dagger by passing one
 * CombinedDocumentDraftExtractor and one MultipleDocumentsDraftExtractor to
 * GalleroSdkModule.provideDocumentDraftExtractor. Both dependencies are obtained from their
 * providers before the module is called. Each get() therefore builds or fetches both, whichever
 * one the module ends up using. The proxy method rejects a null result with a
 * NullPointerException, and nothing is cached between calls.
 */
package net.syvodor.snap.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.syvodor.snap.process.draft.CombinedDocumentDraftExtractor;
import net.syvodor.snap.process.draft.DocumentDraftExtractor;
import net.syvodor.snap.process.draft.MultipleDocumentsDraftExtractor;

public final class DocumentDraftExtractorFactory implements Factory<DocumentDraftExtractor> {
  private final GalleroSdkModule module;

  /**
   * Providers are held rather than instances, so constructing this factory creates no extractor.
   */
  private final Provider<CombinedDocumentDraftExtractor> combinedDocumentDraftExtractorProvider;

  private final Provider<MultipleDocumentsDraftExtractor> multipleDocumentsDraftExtractorProvider;

  public DocumentDraftExtractorFactory(
      GalleroSdkModule module,
      Provider<CombinedDocumentDraftExtractor> combinedDocumentDraftExtractorProvider,
      Provider<MultipleDocumentsDraftExtractor> multipleDocumentsDraftExtractorProvider) {
    this.module = module;
    this.combinedDocumentDraftExtractorProvider = combinedDocumentDraftExtractorProvider;
    this.multipleDocumentsDraftExtractorProvider = multipleDocumentsDraftExtractorProvider;
  }

  @Override
  public DocumentDraftExtractor get() {
    return provideDocumentDraftExtractor(module, combinedDocumentDraftExtractorProvider, multipleDocumentsDraftExtractorProvider);
  }

  public static DocumentDraftExtractorFactory create(
      GalleroSdkModule module,
      Provider<CombinedDocumentDraftExtractor> combinedDocumentDraftExtractorProvider,
      Provider<MultipleDocumentsDraftExtractor> multipleDocumentsDraftExtractorProvider) {
    return new DocumentDraftExtractorFactory(
        module, combinedDocumentDraftExtractorProvider, multipleDocumentsDraftExtractorProvider);
  }

  /**
   * Entry point for callers that already hold both extractors; it skips the providers and applies
   * only the null check.
   */
  public static DocumentDraftExtractor proxyProvideDocumentDraftExtractor(
      GalleroSdkModule instance,
      CombinedDocumentDraftExtractor combinedDocumentDraftExtractor,
      MultipleDocumentsDraftExtractor multipleDocumentsDraftExtractor) {
    return Preconditions.checkNotNull(
        instance.provideDocumentDraftExtractor(
            combinedDocumentDraftExtractor, multipleDocumentsDraftExtractor),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DocumentDraftExtractor provideDocumentDraftExtractor(
      GalleroSdkModule module,
      Provider<CombinedDocumentDraftExtractor> combinedDocumentDraftExtractorProvider,
      Provider<MultipleDocumentsDraftExtractor> multipleDocumentsDraftExtractorProvider) {
    // Unlike the Lazy wrapping in ComposerFactoryFactory, both extractors are resolved eagerly
    // here, the combined one first.
    return proxyProvideDocumentDraftExtractor(
      module,
      combinedDocumentDraftExtractorProvider.get(),
      multipleDocumentsDraftExtractorProvider.get());
  }
}
