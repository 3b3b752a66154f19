package net.syvodor.snap.process.compose;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for BaseComposerFactory (generated-shape, hand-named like the other SDK
 * factories); each get() builds a new factory over fresh composers.
 */
public final class ComposerFactoryBuilder implements Factory<BaseComposerFactory> {
  private final Provider<SimpleComposer> imageComposerProvider;

  private final Provider<SimpleComposer> compositeComposerProvider;

  @Override public BaseComposerFactory get() {
    return provideBaseComposerFactory(imageComposerProvider, compositeComposerProvider);
  }

  public ComposerFactoryBuilder(Provider<SimpleComposer> imageComposerProvider,
      Provider<SimpleComposer> compositeComposerProvider) {
    this.imageComposerProvider = imageComposerProvider;
    this.compositeComposerProvider = compositeComposerProvider;
  }

  public static BaseComposerFactory provideBaseComposerFactory(
      Provider<SimpleComposer> imageComposerProvider,
      Provider<SimpleComposer> compositeComposerProvider) {
    return new BaseComposerFactory(imageComposerProvider.get(), compositeComposerProvider.get());
  }

  public static ComposerFactoryBuilder create(Provider<SimpleComposer> imageComposerProvider,
      Provider<SimpleComposer> compositeComposerProvider) {
    return new ComposerFactoryBuilder(imageComposerProvider, compositeComposerProvider);
  }
}
