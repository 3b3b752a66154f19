/*
 * Confirmation dialog with a message resource id taken from its arguments. The positive button
 * finishes the host activity; the negative button only closes the dialog.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;

public class DiscardDialog extends DialogFragment {
    public static DiscardDialog newInstance(int messageId) {
        DiscardDialog dialog = new DiscardDialog();
        Bundle args = new Bundle();
        args.putInt("messageId", messageId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on arguments set by newInstance; a missing key yields 0.
        int messageId = getArguments().getInt("messageId");

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.WarningDialogTitle)
                .setMessage(messageId)
                .setPositiveButton(R.string.DiscardText, (dialogInterface, i) -> getActivity().finish())
                .setNegativeButton(R.string.Cancel, null)
                .create();

    }
}
