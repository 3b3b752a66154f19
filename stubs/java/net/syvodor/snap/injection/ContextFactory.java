package net.syvodor.snap.injection;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** Dagger factory for AndroidModule's Context (generated-shape, hand-named like the other SDK factories). */
public final class ContextFactory implements Factory<Context> {
  private final AndroidModule module;

  public ContextFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static ContextFactory create(AndroidModule module) {
    return new ContextFactory(module);
  }

  public static Context proxyProvideContext(AndroidModule instance) {
    return Preconditions.checkNotNull(
        instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Context provideContext(AndroidModule module) {
    return proxyProvideContext(module);
  }
}
