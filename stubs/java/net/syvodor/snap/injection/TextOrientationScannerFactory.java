package net.syvodor.snap.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.textorientation.TextOrientationScanner;

import javax.inject.Provider;

import net.syvodor.snap.blob.BlobManager;

/**
 * Dagger factory for GalleroSdkModule.provideTextOrientationScanner (generated-shape, hand-named like the other SDK
 * factories); each get() asks the module again.
 */
public final class TextOrientationScannerFactory implements Factory<TextOrientationScanner> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<BlobManager> blobManagerProvider;

  public TextOrientationScannerFactory(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<BlobManager> blobManagerProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.blobManagerProvider = blobManagerProvider;
  }

  @Override
  public TextOrientationScanner get() {
    return provideTextOrientationScanner(module, sapManagerProvider, blobManagerProvider);
  }

  public static TextOrientationScannerFactory create(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<BlobManager> blobManagerProvider) {
    return new TextOrientationScannerFactory(module, sapManagerProvider, blobManagerProvider);
  }

  public static TextOrientationScanner proxyProvideTextOrientationScanner(GalleroSdkModule instance,
      SapManager sapManager,
      BlobManager blobManager) {
    return Preconditions.checkNotNull(instance.provideTextOrientationScanner(sapManager, blobManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TextOrientationScanner provideTextOrientationScanner(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<BlobManager> blobManagerProvider) {
    return proxyProvideTextOrientationScanner(module, sapManagerProvider.get(), blobManagerProvider.get());
  }
}
