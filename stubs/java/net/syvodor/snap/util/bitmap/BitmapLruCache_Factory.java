package net.syvodor.snap.util.bitmap;

import android.app.ActivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/** Dagger factory for BitmapLruCache (generated-shape, written by hand). */
public final class BitmapLruCache_Factory implements Factory<BitmapLruCache> {
  private final Provider<ActivityManager> activityManagerProvider;

  public BitmapLruCache_Factory(Provider<ActivityManager> activityManagerProvider) {
    this.activityManagerProvider = activityManagerProvider;
  }

  @Override
  public BitmapLruCache get() {
    return provideInstance(activityManagerProvider);
  }

  public static BitmapLruCache provideInstance(Provider<ActivityManager> activityManagerProvider) {
    return new BitmapLruCache(activityManagerProvider.get());
  }

  public static BitmapLruCache_Factory create(Provider<ActivityManager> activityManagerProvider) {
    return new BitmapLruCache_Factory(activityManagerProvider);
  }

  public static BitmapLruCache newBitmapLruCache(ActivityManager activityManager) {
    return new BitmapLruCache(activityManager);
  }
}
