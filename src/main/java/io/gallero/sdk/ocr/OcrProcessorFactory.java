/*
 * Dagger factory that builds an OpticalCharacterRecognizerImpl from four dependencies: text
 * recognition, a page factory, a blob manager and page file storage. The constructor only stores
 * the providers; nothing is resolved until get() is called. Each get() resolves every provider
 * once and constructs a new recognizer, so any caching depends on the providers themselves.
 */
package io.gallero.sdk.ocr;

import dagger.internal.Factory;

import io.gallero.sdk.persistence.PageFileStorage;

import javax.inject.Provider;

import net.syvodor.snap.blob.BlobManager;
import net.syvodor.snap.persistence.PageFactory;
import net.syvodor.snap.process.TextRecognition;

public final class OcrProcessorFactory implements Factory<OpticalCharacterRecognizerImpl> {
  private final Provider<TextRecognition> textRecognitionProvider;

  private final Provider<PageFactory> pageFactoryProvider;

  private final Provider<BlobManager> blobManagerProvider;

  private final Provider<PageFileStorage> pageFileStorageProvider;

  public OcrProcessorFactory(Provider<TextRecognition> textRecognitionProvider,
      Provider<PageFactory> pageFactoryProvider, Provider<BlobManager> blobManagerProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    this.textRecognitionProvider = textRecognitionProvider;
    this.pageFactoryProvider = pageFactoryProvider;
    this.blobManagerProvider = blobManagerProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
  }

  @Override
  public OpticalCharacterRecognizerImpl get() {
    // Delegates to the static builder so that get() and direct static callers build the recognizer
    // in the same way.
    return provideOcrProcessor(textRecognitionProvider, pageFactoryProvider, blobManagerProvider, pageFileStorageProvider);
  }

  public static OpticalCharacterRecognizerImpl provideOcrProcessor(
      Provider<TextRecognition> textRecognitionProvider, Provider<PageFactory> pageFactoryProvider,
      Provider<BlobManager> blobManagerProvider, Provider<PageFileStorage> pageFileStorageProvider) {
    // Providers are resolved left to right in the constructor's parameter order; a provider that
    // throws stops the build before the recognizer is created.
    return new OpticalCharacterRecognizerImpl(textRecognitionProvider.get(), pageFactoryProvider.get(), blobManagerProvider.get(), pageFileStorageProvider.get());
  }

  public static OcrProcessorFactory create(Provider<TextRecognition> textRecognitionProvider,
      Provider<PageFactory> pageFactoryProvider, Provider<BlobManager> blobManagerProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    return new OcrProcessorFactory(textRecognitionProvider, pageFactoryProvider, blobManagerProvider, pageFileStorageProvider);
  }

  /**
   * Builds a recognizer from dependencies that are already resolved, taking them in the same order
   * as the constructor.
   */
  public static OpticalCharacterRecognizerImpl proxyProvideOcrProcessor(
      TextRecognition textRecognition, PageFactory pageFactory, BlobManager blobManager,
      PageFileStorage pageFileStorage) {
    return new OpticalCharacterRecognizerImpl(textRecognition, pageFactory, blobManager, pageFileStorage);
  }
}
