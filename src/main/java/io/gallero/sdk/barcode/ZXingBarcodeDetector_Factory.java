/*
 * Dagger factory that builds a ZXingBarcodeDetector from a Context; each get() call asks the
 * provider for a Context and returns a new detector, with no instance kept between calls.
 */
package io.gallero.sdk.barcode;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ZXingBarcodeDetector_Factory implements Factory<ZXingBarcodeDetector> {
  private final Provider<Context> contextProvider;

  public ZXingBarcodeDetector_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ZXingBarcodeDetector get() {
    return provideInstance(contextProvider);
  }

  public static ZXingBarcodeDetector provideInstance(Provider<Context> contextProvider) {
    return new ZXingBarcodeDetector(contextProvider.get());
  }

  public static ZXingBarcodeDetector_Factory create(Provider<Context> contextProvider) {
    return new ZXingBarcodeDetector_Factory(contextProvider);
  }

  /**
   * Lets callers that already hold a Context build a detector without a provider.
   */
  public static ZXingBarcodeDetector newZXingBarcodeDetector(Context context) {
    return new ZXingBarcodeDetector(context);
  }
}
