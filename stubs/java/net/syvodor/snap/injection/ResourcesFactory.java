package net.syvodor.snap.injection;

import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** Dagger factory for AndroidModule's Resources (generated-shape, hand-named like the other SDK factories). */
public final class ResourcesFactory implements Factory<Resources> {
  private final AndroidModule module;

  public ResourcesFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public Resources get() {
    return provideResources(module);
  }

  public static ResourcesFactory create(AndroidModule module) {
    return new ResourcesFactory(module);
  }

  public static Resources proxyProvideResources(AndroidModule instance) {
    return Preconditions.checkNotNull(
        instance.provideResources(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Resources provideResources(AndroidModule module) {
    return proxyProvideResources(module);
  }
}
