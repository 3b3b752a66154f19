package com.cytario.prontoforms.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;

import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.common.utils.LogUtils;

import org.slf4j.event.Level;

/**
 * Kiosk mode is Android's lock-task mode: the app pins itself while the setting is on, if the
 * device owner permits it.
 */
public final class KioskManager {

    private static KioskManager sInstance;

    private final Context mContext;

    private KioskManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized KioskManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new KioskManager(context);
        }
        return sInstance;
    }

    public boolean isKioskPermitted() {
        DevicePolicyManager dpm = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null && dpm.isLockTaskPermitted(mContext.getPackageName());
    }

    public void setKioskEnabled(Activity activity, boolean enabled) {
        UserSettings.getInstance().setKioskEnabled(enabled);
        updateKioskMode(activity);
    }

    /**
     * Starts or stops lock-task mode so that it matches the kiosk setting.
     */
    public void updateKioskMode(Activity activity) {
        boolean enable = UserSettings.getInstance().isKioskEnabled() && isKioskPermitted();
        try {
            if (enable && !isInLockTask()) {
                activity.startLockTask();
            } else if (!enable && isInLockTask()) {
                activity.stopLockTask();
            }
        } catch (RuntimeException e) {
            LogUtils.log(KioskManager.class, Level.WARN, "Failed to change kiosk mode", e);
        }
    }

    private boolean isInLockTask() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return am.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
        }
        return am.isInLockTaskMode();
    }
}
