/*
 * Supplies ContourDetector instances to Dagger from GalleroSdkModule.provideContourDetector, which
 * takes no dependencies. get() goes through provideContourDetector to the proxy, which turns a
 * null result into a NullPointerException.
 */
package net.syvodor.snap.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.syvodor.snap.lib.detector.ContourDetector;

public final class ContourDetectorFactory implements Factory<ContourDetector> {
  private final GalleroSdkModule module;

  public ContourDetectorFactory(GalleroSdkModule module) {
    this.module = module;
  }

  @Override
  public ContourDetector get() {
    // Nothing is cached, so every call asks the module again.
    return provideContourDetector(module);
  }

  public static ContourDetectorFactory create(GalleroSdkModule module) {
    return new ContourDetectorFactory(module);
  }

  public static ContourDetector proxyProvideContourDetector(GalleroSdkModule instance) {
    return Preconditions.checkNotNull(
        instance.provideContourDetector(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ContourDetector provideContourDetector(GalleroSdkModule module) {
    return proxyProvideContourDetector(module);
  }
}
