/*
 * Asks the user to confirm sending a form and calls the host activity's onSendConfirm only when
 * Send is pressed. Cancel just dismisses the dialog.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;

public class FormSendDialog extends DialogFragment {

    public interface OnSendConfirmListener {
        void onSendConfirm();
    }
    private OnSendConfirmListener mListener;

    public static FormSendDialog newInstance() {
        return new FormSendDialog();
    }

    public FormSendDialog() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the activity is used as the listener, never a parent fragment. A host activity that
        // does not implement OnSendConfirmListener throws ClassCastException on attach.
        mListener = (OnSendConfirmListener) getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.SendDialogMessageForm)
                .setPositiveButton(R.string.SendText, (dialog, which) -> mListener.onSendConfirm())
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
