package com.cytario.prontoforms.ui;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.cytario.prontoforms.UserSettings;

/**
 * Shows the passcode screen when the activity comes back after the app was idle (see
 * UserSettings.isLocked) and records activity when it goes to the background.
 */
public class PasscodeProtectedLifecycleObserver implements LifecycleEventObserver {

    private final Activity mActivity;

    public PasscodeProtectedLifecycleObserver(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        UserSettings userSettings = UserSettings.getInstance();
        // On every resume, a locked session opens the unlock screen. So coming back to this
        // activity from that screen checks again.
        if (event == Lifecycle.Event.ON_RESUME) {
            if (userSettings.isLocked()) {
                mActivity.startActivity(PasscodeLockActivity.makeUnlockIntent(mActivity));
            }
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            // The timestamp is refreshed only while unlocked, so leaving a locked screen does not
            // count as activity.
            if (!userSettings.isLocked()) {
                userSettings.updateActiveTimestamp();
            }
        }
    }
}
