package com.cytario.prontoforms.ui;

import android.content.Intent;

/**
 * An activity result kept until the form it belongs to is loaded.
 */
public class ActivityResult {
    private final int mRequestCode;
    private final int mResultCode;
    /**
     * Kept as given, so it may be null.
     */
    private final Intent mData;

    public ActivityResult(int requestCode, int resultCode, Intent data) {
        mRequestCode = requestCode;
        mResultCode = resultCode;
        mData = data;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public Intent getData() {
        return mData;
    }
}
