package net.syvodor.snap.injection;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** Dagger factory for AndroidModule's Application (generated-shape, hand-named like the other SDK factories). */
public final class ApplicationFactory implements Factory<Application> {
  private final AndroidModule module;

  public ApplicationFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return provideApplication(module);
  }

  public static ApplicationFactory create(AndroidModule module) {
    return new ApplicationFactory(module);
  }

  public static Application proxyProvideApplication(AndroidModule instance) {
    return Preconditions.checkNotNull(
        instance.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Application provideApplication(AndroidModule module) {
    return proxyProvideApplication(module);
  }
}
