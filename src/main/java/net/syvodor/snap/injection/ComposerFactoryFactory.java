/*
 * Supplies ComposerFactory instances to Dagger by calling GalleroSdkModule.provideComposerFactory.
 * get() hands the stored providers to the static provideComposerFactory. That method resolves the
 * SapManager at once but wraps the BaseComposerFactory and SecondaryComposerFactory providers as
 * Lazy values, so neither is built until the module's code calls Lazy.get() on it.
 * proxyProvideComposerFactory then turns a null result into an exception.
 */
package net.syvodor.snap.injection;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;

import javax.inject.Provider;

import net.syvodor.snap.process.compose.BaseComposerFactory;
import net.syvodor.snap.process.compose.ComposerFactory;
import net.syvodor.snap.process.compose.SecondaryComposerFactory;

public final class ComposerFactoryFactory implements Factory<ComposerFactory> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<BaseComposerFactory> baseComposerFactoryProvider;

  private final Provider<SecondaryComposerFactory> p2ComposerFactoryProvider;

  public ComposerFactoryFactory(
      GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<BaseComposerFactory> baseComposerFactoryProvider,
      Provider<SecondaryComposerFactory> p2ComposerFactoryProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.baseComposerFactoryProvider = baseComposerFactoryProvider;
    this.p2ComposerFactoryProvider = p2ComposerFactoryProvider;
  }

  @Override
  public ComposerFactory get() {
    // This factory stores no instance, so each call runs the module method again.
    return provideComposerFactory(
        module, sapManagerProvider, baseComposerFactoryProvider, p2ComposerFactoryProvider);
  }

  public static ComposerFactoryFactory create(
      GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<BaseComposerFactory> baseComposerFactoryProvider,
      Provider<SecondaryComposerFactory> p2ComposerFactoryProvider) {
    return new ComposerFactoryFactory(
        module, sapManagerProvider, baseComposerFactoryProvider, p2ComposerFactoryProvider);
  }

  public static ComposerFactory proxyProvideComposerFactory(
      GalleroSdkModule instance,
      SapManager sapManager,
      Lazy<BaseComposerFactory> baseComposerFactory,
      Lazy<SecondaryComposerFactory> p2ComposerFactory) {
    // Throws NullPointerException with this message when the module returns null, so callers never
    // receive null from here.
    return Preconditions.checkNotNull(
        instance.provideComposerFactory(sapManager, baseComposerFactory, p2ComposerFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ComposerFactory provideComposerFactory(
      GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<BaseComposerFactory> baseComposerFactoryProvider,
      Provider<SecondaryComposerFactory> p2ComposerFactoryProvider) {
    // Each DoubleCheck.lazy wrapper calls its provider at most once, on its first Lazy.get(), and
    // returns that cached value afterwards. New wrappers are made on every call, so the caching
    // lasts only for the one ComposerFactory built here.
    return proxyProvideComposerFactory(
      module,
      sapManagerProvider.get(),
      DoubleCheck.lazy(baseComposerFactoryProvider),
      DoubleCheck.lazy(p2ComposerFactoryProvider));
  }
}
