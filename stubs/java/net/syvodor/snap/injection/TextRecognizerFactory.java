package net.syvodor.snap.injection;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;

import javax.inject.Provider;

import net.syvodor.snap.process.TextRecognition;
import net.syvodor.snap.provision.DocumentProcessor2;

/**
 * Dagger factory for GalleroSdkModule.provideTextRecognizer (generated-shape, hand-named like the other SDK
 * factories); provideTextRecognizer takes the values themselves, as the component calls it.
 */
public final class TextRecognizerFactory implements Factory<TextRecognition> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<DocumentProcessor2> textRecognizerProvider;

  public TextRecognizerFactory(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<DocumentProcessor2> textRecognizerProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.textRecognizerProvider = textRecognizerProvider;
  }

  @Override
  public TextRecognition get() {
    return provideTextRecognizer(module, sapManagerProvider.get(), DoubleCheck.lazy(textRecognizerProvider));
  }

  public static TextRecognizerFactory create(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<DocumentProcessor2> textRecognizerProvider) {
    return new TextRecognizerFactory(module, sapManagerProvider, textRecognizerProvider);
  }

  public static TextRecognition provideTextRecognizer(GalleroSdkModule instance,
      SapManager sapManager,
      Lazy<DocumentProcessor2> textRecognizer) {
    return Preconditions.checkNotNull(instance.provideTextRecognizer(sapManager, textRecognizer),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
