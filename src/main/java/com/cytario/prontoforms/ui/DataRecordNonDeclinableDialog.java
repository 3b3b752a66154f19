/*
 * Shows a fixed warning dialog with the non-declinable data record message; the OK button has no
 * listener, so it only closes the dialog and no result is reported.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;

public class DataRecordNonDeclinableDialog extends DialogFragment {

    public static DataRecordNonDeclinableDialog newInstance() {
        return new DataRecordNonDeclinableDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.WarningDialogTitle)
                .setMessage(R.string.DataRecordNonDeclinableDialogMessage)
                .setPositiveButton(R.string.OK, null)
                .create();
    }

}
