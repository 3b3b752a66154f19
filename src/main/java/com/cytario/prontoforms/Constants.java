package com.cytario.prontoforms;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.UUID;

/**
 * App-wide constants and the application context. {@link #init(Context)} runs first in
 * Application.onCreate.
 */
public final class Constants {

    public static final String JPEG_EXT = ".jpeg";
    public static final String JPG_EXT = ".jpg";
    public static final String PNG_EXT = ".png";
    public static final String OCR_FILE_NAME = "ocr_capture";
    /** Legacy name of the app folder on external storage; AttachmentStore renames it. */
    public static final String PRONTOFORMS_STORAGE_DIR = "Forms";

    /** Percent of JPEG quality removed on save; 0 keeps full quality. */
    public static final int PHOTO_SAVE_COMPRESSION_DEFAULT = 80;
    /** Largest photo side in pixels for the low and medium quality settings. */
    public static final int PHOTO_SAVE_QUALITY_LOW_MAX = 640;
    public static final int PHOTO_SAVE_QUALITY_MEDIUM_MAX = 1280;
    /** Smallest allowed custom photo size in pixels. */
    public static final int PHOTO_SAVE_CUSTOM_MIN = 100;

    private static final String APP_ID_KEY = "app_id";

    private static Context sContext;
    /**
     * Set once in init and never changed afterwards.
     */
    private static String sAppId;

    private Constants() {
    }

    public static void init(Context context) {
        // Only the application context is kept, so this static field never holds an activity
        // alive.
        sContext = context.getApplicationContext();
        // The device id is generated once and kept in its own preferences file, so the server sees
        // the same device on every start, also after a settings reset, until app data is cleared.
        SharedPreferences preferences = sContext.getSharedPreferences(APP_ID_KEY, Context.MODE_PRIVATE);
        sAppId = preferences.getString(APP_ID_KEY, null);
        if (sAppId == null) {
            sAppId = UUID.randomUUID().toString();
            // commit() writes synchronously, so the id is on disk before init returns.
            preferences.edit().putString(APP_ID_KEY, sAppId).commit();
        }
    }

    /**
     * This is null until init has run. The context-based methods below then throw
     * NullPointerException.
     */
    public static Context getContext() {
        return sContext;
    }

    public static String getAppId() {
        return sAppId;
    }

    public static String getAppName() {
        return sContext.getString(R.string.app_name);
    }

    public static String getString(int resId, Object... formatArgs) {
        // Without arguments the string is returned as it is, to be formatted by the caller.
        return formatArgs.length == 0 ? sContext.getString(resId) : sContext.getString(resId, formatArgs);
    }

    public static boolean getBoolean(int resId) {
        return sContext.getResources().getBoolean(resId);
    }

    public static String getFilesDirPath() {
        return sContext.getFilesDir().getPath();
    }

    public static boolean isLandscapeTablet() {
        Configuration configuration = sContext.getResources().getConfiguration();
        // 600dp smallest width is the usual Android tablet threshold. For example, a 600x960dp
        // device in landscape counts, while a 411dp-wide phone never does.
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                && configuration.smallestScreenWidthDp >= 600;
    }
}
