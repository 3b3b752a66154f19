package net.syvodor.snap.injection;

import dagger.internal.Factory;

import java.io.File;

/**
 * Dagger factory for the Cleaner's scratch directory (generated-shape, hand-named like the other
 * SDK factories). GalleroSdkModule has no method for it, so the directory is given here:
 * "gallero-sdk-cleanup" in the temporary-files directory (the app's cache directory on Android).
 */
public final class CleanerDirectoryFactory implements Factory<File> {
  private final GalleroSdkModule module;

  public CleanerDirectoryFactory(GalleroSdkModule module) {
    this.module = module;
  }

  @Override
  public File get() {
    return provideCleanerDirectory(module);
  }

  public static CleanerDirectoryFactory create(GalleroSdkModule module) {
    return new CleanerDirectoryFactory(module);
  }

  public static File provideCleanerDirectory(GalleroSdkModule instance) {
    return new File(System.getProperty("java.io.tmpdir"), "gallero-sdk-cleanup");
  }
}
