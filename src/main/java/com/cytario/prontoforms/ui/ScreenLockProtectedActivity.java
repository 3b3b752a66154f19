/*
 * A base activity that, on every resume, shows the screen-lock dialog when user settings require a
 * screen lock and the device's keyguard is not secure. It answers the dialog itself: settings
 * opens the system new-password screen, and exit finishes with RESULT_EXIT. A passcode observer is
 * also attached to its lifecycle.
 */
package com.cytario.prontoforms.ui;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cytario.prontoforms.UserSettings;

public abstract class ScreenLockProtectedActivity extends BaseActivity implements ScreenLockDialog.Listener{

    /**
     * Uses the first user-defined result code, so callers can tell an exit apart from RESULT_OK
     * and RESULT_CANCELED.
     */
    public final static int RESULT_EXIT = RESULT_FIRST_USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new PasscodeProtectedLifecycleObserver(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, so returning from the password settings checks again,
        // and no dialog appears once a secure lock exists.
        enforceScreenLock();
    }

    protected void enforceScreenLock() {
        if (!UserSettings.getInstance().isRequireScreenLock()) {
            return;
        }
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // If the keyguard service is unavailable, the check is skipped and no dialog is shown.
        if (keyguardManager != null && !keyguardManager.isKeyguardSecure()) {
            DialogUtils.show(getSupportFragmentManager(), ScreenLockDialog.newInstance(), ScreenLockDialog.class.getSimpleName());
        }
    }

    @Override
    public void onOpenSettings() {
        startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
    }

    @Override
    public void onExit() {
        setResult(RESULT_EXIT);
        finish();
    }
}
