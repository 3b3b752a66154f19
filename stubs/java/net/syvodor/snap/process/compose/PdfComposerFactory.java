package net.syvodor.snap.process.compose;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.syvodor.snap.util.device.DeviceUtils;

/**
 * Dagger factory for SecondaryComposerFactory (generated-shape, hand-named like the other SDK
 * factories); each get() builds a new factory.
 */
public final class PdfComposerFactory implements Factory<SecondaryComposerFactory> {
  private final Provider<DeviceUtils> deviceUtilsProvider;

  private final Provider<ComposerFactory> textLayerComposersProvider;

  private final Provider<SimpleComposer> imageComposerProvider;

  private final Provider<SimpleComposer> compositeComposerProvider;

  @Override public SecondaryComposerFactory get() {
    return provideSecondaryComposerFactory(deviceUtilsProvider, textLayerComposersProvider,
        imageComposerProvider, compositeComposerProvider);
  }

  public PdfComposerFactory(Provider<DeviceUtils> deviceUtilsProvider,
      Provider<ComposerFactory> textLayerComposersProvider,
      Provider<SimpleComposer> imageComposerProvider,
      Provider<SimpleComposer> compositeComposerProvider) {
    this.deviceUtilsProvider = deviceUtilsProvider;
    this.textLayerComposersProvider = textLayerComposersProvider;
    this.imageComposerProvider = imageComposerProvider;
    this.compositeComposerProvider = compositeComposerProvider;
  }

  public static SecondaryComposerFactory provideSecondaryComposerFactory(
      Provider<DeviceUtils> deviceUtilsProvider,
      Provider<ComposerFactory> textLayerComposersProvider,
      Provider<SimpleComposer> imageComposerProvider,
      Provider<SimpleComposer> compositeComposerProvider) {
    return new SecondaryComposerFactory(deviceUtilsProvider.get(), textLayerComposersProvider.get(),
        imageComposerProvider.get(), compositeComposerProvider.get());
  }

  public static PdfComposerFactory create(Provider<DeviceUtils> deviceUtilsProvider,
      Provider<ComposerFactory> textLayerComposersProvider,
      Provider<SimpleComposer> imageComposerProvider,
      Provider<SimpleComposer> compositeComposerProvider) {
    return new PdfComposerFactory(deviceUtilsProvider, textLayerComposersProvider,
        imageComposerProvider, compositeComposerProvider);
  }
}
