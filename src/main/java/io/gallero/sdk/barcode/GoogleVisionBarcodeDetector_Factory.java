/*
 * Dagger factory that builds a GoogleVisionBarcodeDetector from a Context. Each get() call takes a
 * Context from the provider and constructs a new detector, so nothing is cached here.
 */
package io.gallero.sdk.barcode;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GoogleVisionBarcodeDetector_Factory
    implements Factory<GoogleVisionBarcodeDetector> {
  private final Provider<Context> contextProvider;

  public GoogleVisionBarcodeDetector_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public GoogleVisionBarcodeDetector get() {
    return provideInstance(contextProvider);
  }

  public static GoogleVisionBarcodeDetector provideInstance(Provider<Context> contextProvider) {
    // The Context is fetched at call time, not when the factory is created.
    return new GoogleVisionBarcodeDetector(contextProvider.get());
  }

  public static GoogleVisionBarcodeDetector_Factory create(Provider<Context> contextProvider) {
    return new GoogleVisionBarcodeDetector_Factory(contextProvider);
  }

  /**
   * Builds a detector directly from an already resolved Context, bypassing the provider.
   */
  public static GoogleVisionBarcodeDetector newGoogleVisionBarcodeDetector(Context context) {
    return new GoogleVisionBarcodeDetector(context);
  }
}
