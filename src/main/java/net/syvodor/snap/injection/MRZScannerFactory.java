/*
 * Supplies MRZScanner instances to Dagger by passing a SapManager and a BlobManager to
 * GalleroSdkModule.provideMrzScanner. get() hands its stored providers to the static
 * provideMRZScanner. That method resolves both, SapManager first, and then calls the proxy, which
 * throws NullPointerException if the module returns null.
 */
package net.syvodor.snap.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;

import javax.inject.Provider;

import net.syvodor.snap.blob.BlobManager;
import net.syvodor.snap.mrzscanner.MRZScanner;

public final class MRZScannerFactory implements Factory<MRZScanner> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<BlobManager> blobManagerProvider;

  public MRZScannerFactory(
      GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<BlobManager> blobManagerProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.blobManagerProvider = blobManagerProvider;
  }

  @Override
  public MRZScanner get() {
    return provideMRZScanner(module, sapManagerProvider, blobManagerProvider);
  }

  public static MRZScannerFactory create(
      GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<BlobManager> blobManagerProvider) {
    return new MRZScannerFactory(module, sapManagerProvider, blobManagerProvider);
  }

  public static MRZScanner proxyProvideMRZScanner(
      GalleroSdkModule instance,
      SapManager sapManager,
      BlobManager blobManager) {
    // The module method is spelled provideMrzScanner, unlike the MRZScanner spelling in this
    // class's own method names.
    return Preconditions.checkNotNull(
        instance.provideMrzScanner(sapManager, blobManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MRZScanner provideMRZScanner(
      GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<BlobManager> blobManagerProvider) {
    // Both providers are resolved on every call, so a failure while building either dependency
    // surfaces here before the module runs.
    return proxyProvideMRZScanner(module, sapManagerProvider.get(), blobManagerProvider.get());
  }
}
