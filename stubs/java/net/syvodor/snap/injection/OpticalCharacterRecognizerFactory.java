package net.syvodor.snap.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.ocr.OpticalCharacterRecognizer;
import io.gallero.sdk.persistence.PageFileStorage;

import javax.inject.Provider;

import net.syvodor.snap.blob.BlobManager;
import net.syvodor.snap.persistence.PageFactory;
import net.syvodor.snap.process.TextRecognition;

/**
 * Dagger factory for GalleroSdkModule.provideOpticalCharacterRecognizer (generated-shape, hand-named like the other SDK
 * factories); provideOpticalCharacterRecognizer takes the values themselves, as the component calls it.
 */
public final class OpticalCharacterRecognizerFactory implements Factory<OpticalCharacterRecognizer> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<TextRecognition> textRecognitionProvider;

  private final Provider<PageFactory> pageFactoryProvider;

  private final Provider<BlobManager> blobManagerProvider;

  private final Provider<PageFileStorage> pageFileStorageProvider;

  public OpticalCharacterRecognizerFactory(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<TextRecognition> textRecognitionProvider,
      Provider<PageFactory> pageFactoryProvider,
      Provider<BlobManager> blobManagerProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.textRecognitionProvider = textRecognitionProvider;
    this.pageFactoryProvider = pageFactoryProvider;
    this.blobManagerProvider = blobManagerProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
  }

  @Override
  public OpticalCharacterRecognizer get() {
    return provideOpticalCharacterRecognizer(module, sapManagerProvider.get(), textRecognitionProvider.get(), pageFactoryProvider.get(), blobManagerProvider.get(), pageFileStorageProvider.get());
  }

  public static OpticalCharacterRecognizerFactory create(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<TextRecognition> textRecognitionProvider,
      Provider<PageFactory> pageFactoryProvider,
      Provider<BlobManager> blobManagerProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    return new OpticalCharacterRecognizerFactory(module, sapManagerProvider, textRecognitionProvider, pageFactoryProvider, blobManagerProvider, pageFileStorageProvider);
  }

  public static OpticalCharacterRecognizer provideOpticalCharacterRecognizer(GalleroSdkModule instance,
      SapManager sapManager,
      TextRecognition textRecognition,
      PageFactory pageFactory,
      BlobManager blobManager,
      PageFileStorage pageFileStorage) {
    return Preconditions.checkNotNull(instance.provideOpticalCharacterRecognizer(sapManager, textRecognition, pageFactory, blobManager, pageFileStorage),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
