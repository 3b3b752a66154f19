package net.syvodor.snap.injection;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import dagger.Module;
import dagger.Provides;

/**
 * The SDK component's Android module (missing SDK class): the application and what it gives (its
 * context, default shared preferences, resources, activity manager and assets).
 */
@Module
public class AndroidModule {

    private final Application mApplication;

    public AndroidModule(Application application) {
        mApplication = application;
    }

    @Provides
    public Context provideContext() {
        return mApplication;
    }

    @Provides
    public Application provideApplication() {
        return mApplication;
    }

    @Provides
    public SharedPreferences provideSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mApplication);
    }

    @Provides
    public Resources provideResources() {
        return mApplication.getResources();
    }

    @Provides
    public ActivityManager provideActivityManager() {
        return (ActivityManager) mApplication.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Provides
    public AssetManager provideAssetManager() {
        return mApplication.getAssets();
    }
}
