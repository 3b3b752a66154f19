/*
 * Supplies LanguageResolver instances by passing a SapManager and a Lazy LanguageDetector to
 * GalleroSdkModule.provideLanguageResolver. The SapManager is resolved as soon as get() runs. The
 * LanguageDetector is wrapped with DoubleCheck.lazy, so it is created only when the resolver first
 * calls Lazy.get(), and that resolver reuses it afterwards.
 */
package net.syvodor.snap.injection;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;

import javax.inject.Provider;

import net.syvodor.snap.provision.LanguageDetector;
import net.syvodor.snap.provision.LanguageResolver;

/**
 * Dagger factory bound to LanguageResolver despite its name; the module method it calls is
 * provideLanguageResolver.
 */
public final class ScannerHelperFactory implements Factory<LanguageResolver> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<LanguageDetector> providerProvider;

  public ScannerHelperFactory(
      GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<LanguageDetector> providerProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.providerProvider = providerProvider;
  }

  @Override
  public LanguageResolver get() {
    // No instance is kept, so each call produces a new resolver from the module.
    return provideScannerHelper(module, sapManagerProvider, providerProvider);
  }

  public static ScannerHelperFactory create(
      GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<LanguageDetector> providerProvider) {
    return new ScannerHelperFactory(module, sapManagerProvider, providerProvider);
  }

  public static LanguageResolver proxyProvideScannerHelper(
      GalleroSdkModule instance,
      SapManager sapManager,
      Lazy<LanguageDetector> provider) {
    // A null from the module becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        instance.provideLanguageResolver(sapManager, provider),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LanguageResolver provideScannerHelper(
      GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<LanguageDetector> providerProvider) {
    // A fresh Lazy wrapper is made per call. Two resolvers from two get() calls therefore each
    // make their own request to providerProvider.
    return proxyProvideScannerHelper(module, sapManagerProvider.get(), DoubleCheck.lazy(providerProvider));
  }
}
