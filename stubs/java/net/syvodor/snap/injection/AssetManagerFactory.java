package net.syvodor.snap.injection;

import android.content.res.AssetManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** Dagger factory for AndroidModule's AssetManager (generated-shape, hand-named like the other SDK factories). */
public final class AssetManagerFactory implements Factory<AssetManager> {
  private final AndroidModule module;

  public AssetManagerFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public AssetManager get() {
    return provideAssetManager(module);
  }

  public static AssetManagerFactory create(AndroidModule module) {
    return new AssetManagerFactory(module);
  }

  public static AssetManager proxyProvideAssetManager(AndroidModule instance) {
    return Preconditions.checkNotNull(
        instance.provideAssetManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AssetManager provideAssetManager(AndroidModule module) {
    return proxyProvideAssetManager(module);
  }
}
