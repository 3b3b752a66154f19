/*
 * Base for an activity helper that notifies one listener when restrictions change; create always
 * builds the V21 implementation, and subclasses define onStart and onStop.
 */
package com.cytario.prontoforms.ui;

import android.app.Activity;

public abstract class RestrictionActivityDelegate {

    private OnRestrictionsChangedListener mListener;

    public static RestrictionActivityDelegate create(Activity activity) {
        return new RestrictionActivityDelegateImplV21(activity);
    }

    public interface OnRestrictionsChangedListener {
        void onRestrictionsChanged();
    }

    protected void notifyRestrictionsChangedListener() {
        if (mListener != null) {
            mListener.onRestrictionsChanged();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void registerOnRestrictionsChangedListener(OnRestrictionsChangedListener listener) {
        mListener = listener;
    }

    protected abstract void onStart();

    protected abstract void onStop();
}
