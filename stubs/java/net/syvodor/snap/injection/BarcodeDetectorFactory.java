package net.syvodor.snap.injection;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.barcode.GalleroBarcodeDetector;

import javax.inject.Provider;

/**
 * Dagger factory for GalleroSdkModule.provideBarcodeDetector (generated-shape, hand-named like the other SDK
 * factories); each get() asks the module again.
 */
public final class BarcodeDetectorFactory implements Factory<GalleroBarcodeDetector> {
  private final GalleroSdkModule module;

  private final Provider<Context> contextProvider;

  public BarcodeDetectorFactory(GalleroSdkModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public GalleroBarcodeDetector get() {
    return provideBarcodeDetector(module, contextProvider);
  }

  public static BarcodeDetectorFactory create(GalleroSdkModule module,
      Provider<Context> contextProvider) {
    return new BarcodeDetectorFactory(module, contextProvider);
  }

  public static GalleroBarcodeDetector proxyProvideBarcodeDetector(GalleroSdkModule instance,
      Context context) {
    return Preconditions.checkNotNull(instance.provideBarcodeDetector(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static GalleroBarcodeDetector provideBarcodeDetector(GalleroSdkModule module,
      Provider<Context> contextProvider) {
    return proxyProvideBarcodeDetector(module, contextProvider.get());
  }
}
