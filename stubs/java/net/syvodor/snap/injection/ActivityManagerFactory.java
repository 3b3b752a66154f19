package net.syvodor.snap.injection;

import android.app.ActivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** Dagger factory for AndroidModule's ActivityManager (generated-shape, hand-named like the other SDK factories). */
public final class ActivityManagerFactory implements Factory<ActivityManager> {
  private final AndroidModule module;

  public ActivityManagerFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public ActivityManager get() {
    return provideActivityManager(module);
  }

  public static ActivityManagerFactory create(AndroidModule module) {
    return new ActivityManagerFactory(module);
  }

  public static ActivityManager proxyProvideActivityManager(AndroidModule instance) {
    return Preconditions.checkNotNull(
        instance.provideActivityManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ActivityManager provideActivityManager(AndroidModule module) {
    return proxyProvideActivityManager(module);
  }
}
