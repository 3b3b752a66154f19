/*
 * Supplies the DocumentMonitor<Document> binding to Dagger from
 * GalleroSdkModule.provideDocumentMonitor, feeding it a DocumentStoreStrategy. get() resolves the
 * strategy through its provider. The proxy then calls the module and throws NullPointerException
 * on a null result.
 */
package net.syvodor.snap.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.syvodor.snap.entity.Document;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.process.DocumentMonitor;

/**
 * Because the type argument is part of the binding key, this binding stays separate from the
 * DocumentMonitor<Page> one in PageMonitorFactory.
 */
public final class DocumentProcessorMonitorFactory implements Factory<DocumentMonitor<Document>> {
  private final GalleroSdkModule module;

  private final Provider<DocumentStoreStrategy> documentStoreStrategyProvider;

  public DocumentProcessorMonitorFactory(
      GalleroSdkModule module,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider) {
    this.module = module;
    this.documentStoreStrategyProvider = documentStoreStrategyProvider;
  }

  @Override
  public DocumentMonitor<Document> get() {
    return provideDocumentProcessorMonitor(module, documentStoreStrategyProvider);
  }

  public static DocumentProcessorMonitorFactory create(
      GalleroSdkModule module,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider) {
    return new DocumentProcessorMonitorFactory(module, documentStoreStrategyProvider);
  }

  public static DocumentMonitor<Document> proxyProvideDocumentProcessorMonitor(
      GalleroSdkModule instance,
      DocumentStoreStrategy documentStoreStrategy) {
    // The module method called is provideDocumentMonitor; the names used in this class differ from
    // it.
    return Preconditions.checkNotNull(
        instance.provideDocumentMonitor(documentStoreStrategy),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DocumentMonitor<Document> provideDocumentProcessorMonitor(
      GalleroSdkModule module,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider) {
    // A DocumentStoreStrategy is fetched from the provider on every call, and the module runs
    // again each time.
    return proxyProvideDocumentProcessorMonitor(module, documentStoreStrategyProvider.get());
  }
}
