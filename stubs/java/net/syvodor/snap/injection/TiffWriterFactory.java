package net.syvodor.snap.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.tiffwriter.TIFFWriter;

/**
 * Dagger factory for GalleroSdkModule.provideTiffWriter (generated-shape, hand-named like the other SDK
 * factories); provideTiffWriter takes the values themselves, as the component calls it.
 */
public final class TiffWriterFactory implements Factory<TIFFWriter> {
  private final GalleroSdkModule module;

  public TiffWriterFactory(GalleroSdkModule module) {
    this.module = module;
  }

  @Override
  public TIFFWriter get() {
    return provideTiffWriter(module);
  }

  public static TiffWriterFactory create(GalleroSdkModule module) {
    return new TiffWriterFactory(module);
  }

  public static TIFFWriter provideTiffWriter(GalleroSdkModule instance) {
    return Preconditions.checkNotNull(instance.provideTiffWriter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
