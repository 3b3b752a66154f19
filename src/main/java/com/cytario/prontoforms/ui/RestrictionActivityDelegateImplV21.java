/*
 * Keeps app and user settings in step with the managed app restrictions while the host activity is
 * started. On start it registers for restriction-change broadcasts and pulls the current
 * restrictions once. Each broadcast pulls them again and then notifies the listener held by the
 * base class. A pull reads the restriction bundle, loads it into the restriction settings, copies
 * those into the user settings, and re-evaluates kiosk mode, in that order. onStart and onStop
 * must be called in pairs, because onStop unregisters the receiver.
 */
package com.cytario.prontoforms.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.os.Bundle;

import com.cytario.prontoforms.ProntoFormsApplication;
import com.cytario.prontoforms.RestrictionSettings;
import com.cytario.prontoforms.UserSettings;

import java.util.Objects;

public class RestrictionActivityDelegateImplV21 extends RestrictionActivityDelegate {

    private final Activity mActivity;
    private final RestrictionSettings mRestrictionSettings;
    private final UserSettings mUserSettings;

    private final RestrictionsManager mRestrictionManager;
    private final IntentFilter mRestrictionsFilter = new IntentFilter(
            Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);

    /**
     * Fires only while registered, that is, between onStart and onStop.
     */
    private final BroadcastReceiver mRestrictionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED)) {
                notifyRestrictionsChanged();
            }
        }
    };

    public RestrictionActivityDelegateImplV21(Activity activity) {
        mActivity = activity;
        mRestrictionManager = (RestrictionsManager) mActivity
                .getSystemService(Context.RESTRICTIONS_SERVICE);
        mRestrictionSettings = RestrictionSettings.getInstance(mActivity);
        mUserSettings = UserSettings.getInstance();
    }

    @Override
    public void onStart() {
        // The receiver is registered before the first read, so a change that arrives after that
        // read still triggers a refresh.
        mActivity.registerReceiver(mRestrictionsReceiver, mRestrictionsFilter);
        updateRestrictions();
    }

    @Override
    public void onStop() {
        // Android's unregisterReceiver throws IllegalArgumentException if the receiver is not
        // registered, so this must follow a matching onStart.
        mActivity.unregisterReceiver(mRestrictionsReceiver);
    }

    private void notifyRestrictionsChanged() {
        // Settings are refreshed before the listener hears about the change, so listeners read the
        // new values.
        updateRestrictions();
        notifyRestrictionsChangedListener();
    }

    private void updateRestrictions() {
        // Test builds skip the whole refresh, so the settings and kiosk mode stay as they were.
        if (ProntoFormsApplication.TEST_BUILD) {
            return;
        }
        Bundle appRestrictions = mRestrictionManager.getApplicationRestrictions();
        mRestrictionSettings.updateRestrictions(appRestrictions);
        // User settings are derived from the restriction settings, so this must run after they
        // take the new bundle.
        mUserSettings.updateFromRestrictionSettings(mRestrictionSettings);
        KioskManager.getInstance(mActivity).updateKioskMode(mActivity);
    }
}
