package net.syvodor.snap.injection;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.syvodor.snap.camera.barcode.GalleroBarcodeDetector;

/**
 * Dagger factory for GalleroSdkModule.provideDeprecatedBarcodeDetector (generated-shape, hand-named like the other SDK
 * factories); each get() asks the module again.
 */
public final class DeprecatedBarcodeDetectorFactory implements Factory<GalleroBarcodeDetector> {
  private final GalleroSdkModule module;

  private final Provider<Context> contextProvider;

  public DeprecatedBarcodeDetectorFactory(GalleroSdkModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public GalleroBarcodeDetector get() {
    return provideDeprecatedBarcodeDetector(module, contextProvider);
  }

  public static DeprecatedBarcodeDetectorFactory create(GalleroSdkModule module,
      Provider<Context> contextProvider) {
    return new DeprecatedBarcodeDetectorFactory(module, contextProvider);
  }

  public static GalleroBarcodeDetector proxyProvideDeprecatedBarcodeDetector(GalleroSdkModule instance,
      Context context) {
    return Preconditions.checkNotNull(instance.provideDeprecatedBarcodeDetector(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static GalleroBarcodeDetector provideDeprecatedBarcodeDetector(GalleroSdkModule module,
      Provider<Context> contextProvider) {
    return proxyProvideDeprecatedBarcodeDetector(module, contextProvider.get());
  }
}
