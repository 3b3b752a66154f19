package net.syvodor.snap.process.compose;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageStoreStrategy;

/**
 * Dagger factory for the composer for multi-page documents (generated-shape, hand-named like the other SDK
 * factories); each get() builds a new SimpleComposer.
 */
public final class CompositeComposerFactory implements Factory<SimpleComposer> {
  private final Provider<DocumentStoreStrategy> documentStoreStrategyProvider;

  private final Provider<PageStoreStrategy> pageStoreStrategyProvider;

  @Override public SimpleComposer get() {
    return provideSimpleComposer(documentStoreStrategyProvider, pageStoreStrategyProvider);
  }

  public CompositeComposerFactory(Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<PageStoreStrategy> pageStoreStrategyProvider) {
    this.documentStoreStrategyProvider = documentStoreStrategyProvider;
    this.pageStoreStrategyProvider = pageStoreStrategyProvider;
  }

  public static SimpleComposer provideSimpleComposer(
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<PageStoreStrategy> pageStoreStrategyProvider) {
    return new SimpleComposer(documentStoreStrategyProvider.get(), pageStoreStrategyProvider.get());
  }

  public static CompositeComposerFactory create(Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<PageStoreStrategy> pageStoreStrategyProvider) {
    return new CompositeComposerFactory(documentStoreStrategyProvider, pageStoreStrategyProvider);
  }
}
