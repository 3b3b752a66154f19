/*
 * Keeps one process-wide SapManager: init() builds it from the application context and installs a
 * license key if one is found, and getInstance() hands it out. init() must therefore run before
 * any caller, such as SapManagerProvider, asks for it. Both methods lock on the class, and a
 * second init() replaces the stored manager.
 */
package net.syvodor.snap.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import io.gallero.sap.SapManager;

import java.nio.charset.Charset;

public class SapManagerHolder {

    private static SapManager instance;

    public static synchronized SapManager getInstance() throws IllegalStateException {
        SapManager inst = instance;
        // Throws instead of returning null when init() has not run.
        if (inst == null) {
            throw new IllegalStateException("Gallero SDK is not initialized. Please use GalleroSDKInitializer.class for the first SDK initialization.");
        }
        return inst;
    }

    public static synchronized void init(Context context) {
        instance = SapManagerHolder.createSapManager(context.getApplicationContext());
    }

    private static SapManager createSapManager(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SapManager sapManager = new SapManager();

        // The key is taken from the preferences first, else from the application's manifest meta-data
        String key = null;
        // A stored preference wins even when its value is empty. In that case the manifest is
        // never read and no key is installed.
        if (prefs.contains("GALLERO_SDK_LICENSE_KEY")) {
            key = prefs.getString("GALLERO_SDK_LICENSE_KEY", "");
        } else {
            Bundle b = null;
            // If the package is not found, the bundle stays null, which means no key.
            try {
                b = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            if (b != null && b.containsKey("GALLERO_SDK_LICENSE_KEY")) {
                key = b.getString("GALLERO_SDK_LICENSE_KEY");
            }
        }

        if (!TextUtils.isEmpty(key)) {
            // A trailing NUL is added so that install receives a zero-terminated ASCII byte
            // buffer.
            String putHereYourLicenseKeyString = key + "\0";
            sapManager.install(context, putHereYourLicenseKeyString.getBytes(Charset.forName("ASCII")));
        }

        return sapManager;
    }
}
