/*
 * Asks the user to confirm resetting forms and, on Yes, calls onResetForms on the attached
 * context; Cancel just closes the dialog.
 */
package com.cytario.prontoforms.ui.preferences;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;

public class ResetFormsDialog extends DialogFragment {

    private Listener mListener;

    public static ResetFormsDialog newInstance() {
        return new ResetFormsDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement Listener, or this cast fails when the dialog attaches.
        mListener = (Listener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.WarningDialogTitle)
                .setMessage(R.string.ResetFormsDialogMessage)
                .setPositiveButton(R.string.Yes, (dialog, which) -> mListener.onResetForms())
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }

    public interface Listener {
        void onResetForms();
    }

}
