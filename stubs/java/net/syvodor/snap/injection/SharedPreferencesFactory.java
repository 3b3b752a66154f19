package net.syvodor.snap.injection;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** Dagger factory for AndroidModule's SharedPreferences (generated-shape, hand-named like the other SDK factories). */
public final class SharedPreferencesFactory implements Factory<SharedPreferences> {
  private final AndroidModule module;

  public SharedPreferencesFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(module);
  }

  public static SharedPreferencesFactory create(AndroidModule module) {
    return new SharedPreferencesFactory(module);
  }

  public static SharedPreferences proxyProvideSharedPreferences(AndroidModule instance) {
    return Preconditions.checkNotNull(
        instance.provideSharedPreferences(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SharedPreferences provideSharedPreferences(AndroidModule module) {
    return proxyProvideSharedPreferences(module);
  }
}
