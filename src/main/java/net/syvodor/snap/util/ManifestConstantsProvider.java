/*
 * Reads a string from the app's manifest meta-data by key, returning an empty string when the
 * package lookup fails, there is no meta-data, or the key has no string value.
 */
package net.syvodor.snap.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import net.syvodor.snap.util.log.LoggerProvider;

public class ManifestConstantsProvider {

    public static String getConstantValue(Context context, String name) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            // A lookup failure is logged and leaves appInfo null, which falls through to the empty
            // result.
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LoggerProvider.getLogger().logException(e);
        }

        if (appInfo != null && appInfo.metaData != null && appInfo.metaData.getString(name) != null) {
            return appInfo.metaData.getString(name);
        }
        return "";
    }
}
