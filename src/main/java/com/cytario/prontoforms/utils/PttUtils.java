/*
 * Launches a push-to-talk app from the account's list. A single entry is launched directly;
 * otherwise a dialog lists the app names and launches the one picked. Before launching,
 * FeatureUtils.ensureApplication is given an intent scoped to the app's bundle id. Only a true
 * result leads to starting that package's launch intent.
 */
package com.cytario.prontoforms.utils;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.cytario.prontoforms.api.models.accountdetails.PttApplication;

public class PttUtils {

    public static void openPushToTalk(final FragmentActivity activity, final PttApplication[] pttApplications) {
        // An empty array falls to the dialog branch, which then shows no items.
        if (pttApplications.length == 1) {
            startPushToTalk(activity, pttApplications[0]);
        } else {
            final String[] pttApplicationNames = new String[pttApplications.length];
            for (int i = 0; i < pttApplications.length; i++) {
                pttApplicationNames[i] = pttApplications[i].getName();
            }
            // The names array is built in the same order as pttApplications, so the tapped index
            // "which" selects the matching application.
            new AlertDialog.Builder(activity).setItems(pttApplicationNames, (dialogInterface, which) -> {
                startPushToTalk(activity, pttApplications[which]);
                dialogInterface.dismiss();
            }).show();
        }
    }

    private static void startPushToTalk(final FragmentActivity activity, final PttApplication pttApplication) {
        // This intent has no action, only a category and a package, and it is used only for the
        // ensureApplication check.
        final Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT)
                .setPackage(pttApplication.getBundleId());

        if (FeatureUtils.ensureApplication(activity, intent, pttApplication.getName(), pttApplication.getBundleId())) {
            // The launch itself uses the package's launcher intent, not the intent built above.
            activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(pttApplication.getBundleId()));
        }
    }
}
