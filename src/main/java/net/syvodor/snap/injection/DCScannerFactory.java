/*
 * Supplies DCScanner instances to Dagger by passing a SapManager and a BlobManager to
 * GalleroSdkModule.provideDcScanner. get() hands its stored providers to the static
 * provideDCScanner. That method resolves both, SapManager first, and then calls the proxy, which
 * throws NullPointerException if the module returns null.
 */
package net.syvodor.snap.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;

import javax.inject.Provider;

import net.syvodor.snap.blob.BlobManager;
import net.syvodor.snap.dcscanner.DCScanner;

public final class DCScannerFactory implements Factory<DCScanner> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<BlobManager> blobManagerProvider;

  public DCScannerFactory(
      GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<BlobManager> blobManagerProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.blobManagerProvider = blobManagerProvider;
  }

  @Override
  public DCScanner get() {
    return provideDCScanner(module, sapManagerProvider, blobManagerProvider);
  }

  public static DCScannerFactory create(
      GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<BlobManager> blobManagerProvider) {
    return new DCScannerFactory(module, sapManagerProvider, blobManagerProvider);
  }

  public static DCScanner proxyProvideDCScanner(
      GalleroSdkModule instance,
      SapManager sapManager,
      BlobManager blobManager) {
    // The module method is spelled provideDcScanner, unlike the DCScanner spelling in this class's
    // own method names.
    return Preconditions.checkNotNull(
        instance.provideDcScanner(sapManager, blobManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DCScanner provideDCScanner(
      GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<BlobManager> blobManagerProvider) {
    // Both providers are resolved on every call, so a failure while building either dependency
    // surfaces here before the module runs.
    return proxyProvideDCScanner(module, sapManagerProvider.get(), blobManagerProvider.get());
  }
}
