package com.urbanairship.push;

/**
 * Stands in for Urban Airship's push manager (the push service is not served): keeps the push
 * switch locally; no push ever arrives, so listeners are not kept and never called.
 */
public class PushManager {

    private volatile boolean mPushEnabled;

    public boolean isPushEnabled() {
        return mPushEnabled;
    }

    public void setPushEnabled(boolean enabled) {
        mPushEnabled = enabled;
    }

    /**
     * Ignored; Airship stores this switch.
     */
    public void setUserNotificationsEnabled(boolean enabled) {
    }

    public void addPushListener(PushListener listener) {
    }
}
