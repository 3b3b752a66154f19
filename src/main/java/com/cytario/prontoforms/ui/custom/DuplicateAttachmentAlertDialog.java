/*
 * Shows a titled warning alert with an OK button, using a string resource chosen through the
 * chainable setMessage. isShowing lets callers check whether the last alert shown is still on
 * screen.
 */
package com.cytario.prontoforms.ui.custom;

import android.app.Activity;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.cytario.prontoforms.R;

/**
 * One reusable alert telling the user that an attachment is already there.
 */
public class DuplicateAttachmentAlertDialog {

    private final Activity mActivity;
    private AlertDialog mDialog;
    /**
     * Stays 0 until setMessage is called.
     */
    private int mMessageId;

    public DuplicateAttachmentAlertDialog(Activity activity) {
        mActivity = activity;
    }

    public DuplicateAttachmentAlertDialog setMessage(@StringRes int messageId) {
        mMessageId = messageId;
        return this;
    }

    public void show() {
        // Each call builds and shows a new AlertDialog and keeps only the latest one for
        // isShowing.
        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.WarningDialogTitle)
                .setMessage(mMessageId)
                .setPositiveButton(R.string.OK, null)
                .show();
    }

    public boolean isShowing() {
        // False before the first show.
        return mDialog != null && mDialog.isShowing();
    }
}
