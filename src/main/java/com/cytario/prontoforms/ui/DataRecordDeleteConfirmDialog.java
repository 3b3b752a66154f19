/*
 * Asks the user to confirm deleting a data record and calls the listener when OK is pressed;
 * Cancel only closes the dialog.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;

public class DataRecordDeleteConfirmDialog extends DialogFragment {

    /**
     * Held only in a field, not in the arguments bundle. A dialog that the fragment manager
     * recreates after a configuration change or a process restart therefore comes back with it
     * null.
     */
    private OnDataRecordDeleteConfirmedListener mListener;

    public static DataRecordDeleteConfirmDialog newInstance(final OnDataRecordDeleteConfirmedListener listener) {
        final DataRecordDeleteConfirmDialog fragment = new DataRecordDeleteConfirmDialog();
        fragment.setConfirmationListener(listener);
        return fragment;
    }

    private void setConfirmationListener(final OnDataRecordDeleteConfirmedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // With no activity or no listener, the dialog closes itself instead of showing a prompt
        // whose OK button would have nothing to call.
        if (getActivity() == null || mListener == null) {
            // dismiss does not stop this method, so return a plain dialog instead of building the prompt.
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.DeleteText)
                .setMessage(R.string.DataRecordDeleteDialogMessage)
                .setPositiveButton(R.string.OK,
                        (dialog, which) -> {
                            mListener.onDeleteConfirmed();
                        })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }

    /**
     * Implemented by the caller and called only from the OK button. It is a separate type from the
     * decline dialog's listener even though the two have the same name.
     */
    public interface OnDataRecordDeleteConfirmedListener {
        void onDeleteConfirmed();
    }
}
