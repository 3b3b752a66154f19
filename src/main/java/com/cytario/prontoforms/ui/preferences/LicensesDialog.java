/*
 * Shows a dialog with a fixed title and message from the app's resources and a single OK button.
 */
package com.cytario.prontoforms.ui.preferences;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;

/**
 * Lists the open source libraries the app uses, with their licences.
 */
public class LicensesDialog extends DialogFragment {

    public static LicensesDialog newInstance() {
        return new LicensesDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.licenses_title)
                .setMessage(R.string.licenses_text)
                .setPositiveButton(R.string.OK, null)
                .create();
    }
}
