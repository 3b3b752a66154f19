/*
 * Shows a warning dialog with the login token error message and a single OK button that only
 * dismisses it.
 */
package com.cytario.prontoforms.ui.preferences;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;

public class LoginTokenErrorDialog extends DialogFragment
{
    public static LoginTokenErrorDialog newInstance()
    {
        return new LoginTokenErrorDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.WarningDialogTitle)
                .setMessage(R.string.LoginTokenErrorDialogMessage)
                .setPositiveButton(R.string.OK, null)
                .create();
    }
}
