/*
 * Checks and requests Android runtime permissions under one extra rule. Permissions in the Google
 * services set, here fine location, count as not granted and are never requested unless
 * UserSettings says Play Services are required. hasPermission applies that rule before asking
 * ContextCompat, and hasPermissions and the ensure methods build on it. The ensure methods return
 * true only when the permission is already granted. Otherwise they may start a system request,
 * whose result comes back later through the activity or fragment callback with the given request
 * code, and they return false. The snackbar helper maps each permission to a denial message and
 * offers either a new request or the app's system settings page.
 */
package com.cytario.prontoforms.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;

import java.util.HashSet;
import java.util.Set;

public class PermissionUtils {

    //Permissions for Google Play Services provided features; treated as not granted unless play services are required.
    private static Set<String> GOOGLE_SERVICE_PERMISSIONS = new HashSet<String>() {{
       add(Manifest.permission.ACCESS_FINE_LOCATION);
    }};

    public static boolean hasPermission(final Context context, final String permission) {
        // if the permission is required by google play services when google play services is not enabled, we don't have permissions.
        if (!UserSettings.getInstance().isRequirePlayServices() && isPlayServicePermissions(new String[] { permission })) {
            return false;
        }
        // checkSelfPermission returns an int status, which is turned into a boolean by comparing
        // it with PERMISSION_GRANTED.
        return checkPermissionGranted(ContextCompat.checkSelfPermission(context, permission));
    }

    /**
     * Stops at the first missing permission. An empty array returns true.
     */
    public static boolean hasPermissions(final Context context, final String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean shouldDisplayRationale(final Activity activity, final String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * A false result does not say whether a request was started. The caller learns the outcome
     * from the permission-result callback keyed by requestCode.
     */
    public static boolean ensurePermissions(final Activity activity, final String[] permissions, final int requestCode) {
        if (!hasPermissions(activity, permissions)) {
            //Never request permissions for play services
            if (!UserSettings.getInstance().isRequirePlayServices() && isPlayServicePermissions(permissions)) {
                // If any entry is a Play Services permission, the whole request is skipped, and
                // the other permissions in the array are not requested either.
                return false;
            }
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return false;
        }
        return true;
    }

    public static boolean ensurePermission(final Activity activity, final String permission, final int requestCode) {
        if (!hasPermission(activity, permission)) {
            //Never request permissions for play services
            if (!UserSettings.getInstance().isRequirePlayServices() && isPlayServicePermissions(new String[] { permission })) {
                return false;
            }
            ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
            return false;
        }
        return true;
    }

    /**
     * The request goes through the fragment, so the result is delivered to the fragment's own
     * callback and not the activity's.
     */
    public static boolean ensurePermission(final Fragment fragment, final String permission, final int requestCode) {
        if (!hasPermission(fragment.getContext(), permission)) {
            //Never request permissions for play services
            if (!UserSettings.getInstance().isRequirePlayServices() && isPlayServicePermissions(new String[] { permission })) {
                return false;
            }
            fragment.requestPermissions(new String[] { permission }, requestCode);
            return false;
        }
        return true;
    }

    public static Snackbar createPermissionDeniedSnackbar(final Activity activity, final View view, final String permission) {
        // When the system would not show a rationale, the action opens settings instead of asking
        // again. This covers the case where the system dialog will no longer appear.
        final boolean showSettings = !shouldDisplayRationale(activity, permission);
        return Snackbar.make(view, getPermissionDisabledText(permission), Snackbar.LENGTH_LONG)
                .setAction(showSettings? R.string.Settings : R.string.Enable, v -> {

                    if (showSettings) {
                        // Opens this app's system details page, identified by a "package" scheme
                        // URI built from the package name.
                        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);

                    } else {
                        // Asks again with request code 0, so the result reaches the activity
                        // callback under code 0.
                        ensurePermission(activity, permission, 0);
                    }
                });
    }

    /**
     * Only the listed permissions have a message. Any other permission throws
     * IllegalArgumentException, and that includes calls made through
     * createPermissionDeniedSnackbar.
     */
    public static String getPermissionDisabledText(final String permission) {
        final int msgId;
        switch (permission) {
            case (Manifest.permission.WRITE_EXTERNAL_STORAGE):
            case (Manifest.permission.READ_EXTERNAL_STORAGE):
                msgId = R.string.permission_denied_storage;
                break;
            case (Manifest.permission.ACCESS_COARSE_LOCATION):
            case (Manifest.permission.ACCESS_FINE_LOCATION):
                msgId = R.string.permission_denied_location;
                break;
            case (Manifest.permission.CAMERA):
                msgId = R.string.permission_denied_camera;
                break;
            case (Manifest.permission.WRITE_CONTACTS):
            case (Manifest.permission.READ_CONTACTS):
                msgId = R.string.permission_denied_contacts;
                break;
            case (Manifest.permission.RECORD_AUDIO):
                msgId = R.string.permission_denied_microphone;
                break;
            default:
                throw new IllegalArgumentException("Unknown permission: " + permission);
        }

        // The string is resolved through the app-wide context from Constants and not a caller's
        // context.
        return Constants.getContext().getString(msgId);
    }

    /**
     * Returns true as soon as any entry is in the Google services set. An empty array returns
     * false.
     */
    public static boolean isPlayServicePermissions(final String[] permissions) {
        for (int i = 0; i < permissions.length; i++) {
            if (GOOGLE_SERVICE_PERMISSIONS.contains(permissions[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkPermissionGranted(final int permissionStatus) {
        return permissionStatus == PackageManager.PERMISSION_GRANTED;
    }
}
