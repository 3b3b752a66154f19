/*
 * Asks the user to confirm reverting a data record and calls the given listener when OK is
 * pressed; Cancel just closes the dialog.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;

public class DataRecordRevertConfirmDialog extends DialogFragment {

    /**
     * Set only through newInstance and not kept in arguments or saved state, so a fragment
     * recreated by the system has a null listener, which onCreateDialog handles by dismissing.
     */
    private OnDataRecordRevertConfirmedListener mListener;

    public static DataRecordRevertConfirmDialog newInstance(OnDataRecordRevertConfirmedListener listener) {
        DataRecordRevertConfirmDialog instance = new DataRecordRevertConfirmDialog();
        instance.setConfirmationListener(listener);
        return instance;
    }

    private void setConfirmationListener(OnDataRecordRevertConfirmedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        // A missing activity or listener dismisses the dialog; dismiss does not stop this method,
        // so a plain dialog is returned instead of building the prompt.
        if (getActivity() == null || mListener == null) {
            dismiss();
            return super.onCreateDialog(state);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Revert)
                .setMessage(R.string.DataRecordRevertDialogMessage)
                .setPositiveButton(R.string.OK, (DialogInterface dialog, int which) -> {
                    // A null listener at click time makes OK just close the dialog.
                    if (mListener != null) {
                        mListener.onRevertConfirmed();
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }

    /**
     * Implemented by the caller of newInstance and called once per OK press.
     */
    public interface OnDataRecordRevertConfirmedListener {
        void onRevertConfirmed();
    }
}
