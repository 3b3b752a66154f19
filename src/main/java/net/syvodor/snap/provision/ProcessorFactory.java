/*
 * Dagger-style Factory for DocumentProcessor2 that holds six Providers and builds the processor
 * from their values. Each get() or createProcessor() resolves every provider again and constructs
 * a new DocumentProcessor2, so instance reuse is up to the providers. create wraps a set of
 * providers, and newProcessor takes ready instances.
 */
package net.syvodor.snap.provision;

import dagger.internal.Factory;

import io.gallero.sap.SapManager;

import javax.inject.Provider;

import net.syvodor.snap.persistence.BlobStoreStrategy;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageStoreStrategy;
import net.syvodor.snap.process.compose.SimpleComposer;

public final class ProcessorFactory implements Factory<DocumentProcessor2> {
  /**
   * Fields keep provider references only; nothing is resolved until a processor is requested.
   */
  private final Provider<SapManager> sapManager;

  private final Provider<PdfRenderer> pdfRenderer;

  private final Provider<DocumentStoreStrategy> documentStoreStrategy;

  private final Provider<SimpleComposer> simpleComposer;

  private final Provider<BlobStoreStrategy> blobStoreStrategy;

  private final Provider<PageStoreStrategy> pageStoreStrategy;

  /**
   * Delegates to createProcessor; each call yields a new processor.
   */
  @Override public DocumentProcessor2 get() {
    return createProcessor();
  }

  public ProcessorFactory(Provider<SapManager> sapManager,
      Provider<PdfRenderer> pdfRenderer,
      Provider<DocumentStoreStrategy> documentStoreStrategy,
      Provider<SimpleComposer> simpleComposer,
      Provider<BlobStoreStrategy> blobStoreStrategy,
      Provider<PageStoreStrategy> pageStoreStrategy) {
    this.sapManager = sapManager;
    this.pdfRenderer = pdfRenderer;
    this.documentStoreStrategy = documentStoreStrategy;
    this.simpleComposer = simpleComposer;
    this.blobStoreStrategy = blobStoreStrategy;
    this.pageStoreStrategy = pageStoreStrategy;
  }

  public DocumentProcessor2 createProcessor() {
    return provideProcessor(sapManager, pdfRenderer, documentStoreStrategy, simpleComposer, blobStoreStrategy, pageStoreStrategy);
  }

  /**
   * Arguments are passed in the DocumentProcessor2 constructor's parameter order (SAP manager, PDF
   * renderer, document, composer, blob and page stores); a change to that constructor must be made
   * here, in newProcessor and in the fields alike.
   */
  public static DocumentProcessor2 provideProcessor(Provider<SapManager> sapManager,
      Provider<PdfRenderer> pdfRenderer,
      Provider<DocumentStoreStrategy> documentStoreStrategy,
      Provider<SimpleComposer> simpleComposer,
      Provider<BlobStoreStrategy> blobStoreStrategy,
      Provider<PageStoreStrategy> pageStoreStrategy) {
    return new DocumentProcessor2(
      sapManager.get(), 
      pdfRenderer.get(), 
      documentStoreStrategy.get(), 
      simpleComposer.get(), 
      blobStoreStrategy.get(), 
      pageStoreStrategy.get());
  }

  /**
   * Only wraps the providers; no dependency is resolved until get().
   */
  public static ProcessorFactory create(Provider<SapManager> sapManager,
      Provider<PdfRenderer> pdfRenderer,
      Provider<DocumentStoreStrategy> documentStoreStrategy,
      Provider<SimpleComposer> simpleComposer,
      Provider<BlobStoreStrategy> blobStoreStrategy,
      Provider<PageStoreStrategy> pageStoreStrategy) {
    return new ProcessorFactory(sapManager, pdfRenderer, documentStoreStrategy, simpleComposer, blobStoreStrategy, pageStoreStrategy);
  }

  /**
   * Builds directly from instances, with no providers involved.
   */
  public static DocumentProcessor2 newProcessor(SapManager sapManager,
      PdfRenderer pdfRenderer,
      DocumentStoreStrategy documentStoreStrategy,
      SimpleComposer simpleComposer,
      BlobStoreStrategy blobStoreStrategy,
      PageStoreStrategy pageStoreStrategy) {
    return new DocumentProcessor2(sapManager, pdfRenderer, documentStoreStrategy, simpleComposer, blobStoreStrategy, pageStoreStrategy);
  }
}
