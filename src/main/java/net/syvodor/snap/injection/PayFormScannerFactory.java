/*
 * Supplies PayFormScanner instances to Dagger by passing a SapManager and a BlobManager to
 * GalleroSdkModule.providePayFormScanner. get() hands its stored providers to the static
 * providePayFormScanner. That method resolves both, SapManager first, and then calls the proxy,
 * which throws NullPointerException if the module returns null.
 */
package net.syvodor.snap.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;

import javax.inject.Provider;

import net.syvodor.snap.blob.BlobManager;
import net.syvodor.snap.payformscanner.PayFormScanner;

public final class PayFormScannerFactory implements Factory<PayFormScanner> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<BlobManager> blobManagerProvider;

  public PayFormScannerFactory(
      GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<BlobManager> blobManagerProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.blobManagerProvider = blobManagerProvider;
  }

  @Override
  public PayFormScanner get() {
    return providePayFormScanner(module, sapManagerProvider, blobManagerProvider);
  }

  public static PayFormScannerFactory create(
      GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<BlobManager> blobManagerProvider) {
    return new PayFormScannerFactory(module, sapManagerProvider, blobManagerProvider);
  }

  public static PayFormScanner proxyProvidePayFormScanner(
      GalleroSdkModule instance,
      SapManager sapManager,
      BlobManager blobManager) {
    // A null from the module is never returned; Preconditions.checkNotNull throws with this
    // message instead.
    return Preconditions.checkNotNull(
        instance.providePayFormScanner(sapManager, blobManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PayFormScanner providePayFormScanner(
      GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<BlobManager> blobManagerProvider) {
    // Both providers are resolved on every call, so a failure while building either dependency
    // surfaces here before the module runs.
    return proxyProvidePayFormScanner(module, sapManagerProvider.get(), blobManagerProvider.get());
  }
}
