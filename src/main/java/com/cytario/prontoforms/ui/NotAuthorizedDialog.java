/*
 * Dialog offering re-login after an authorization failure. The re-login button opens SSOActivity
 * for a SAML-authenticated user and LoginActivity for anyone else, then dismisses. Close just
 * dismisses.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;

/**
 * This error dialog is shown when the webservice returns a 401 response
 */
public class NotAuthorizedDialog extends DialogFragment {

    public static NotAuthorizedDialog newInstance() {
        return new NotAuthorizedDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.WarningDialogTitle)
                .setMessage(R.string.ErrorMessageAuthFailureAfterLogin)
                .setPositiveButton(R.string.ReLoginButtonText,
                        (dialog, whichButton) -> {
                            // The login path is chosen from current settings when the button is
                            // pressed, not when the dialog was created.
                            UserSettings mSettings = UserSettings.getInstance();
                            if (mSettings.isSAMLAuthenticated()) {
                                Intent intent = new Intent(getActivity(), SSOActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                            }
                            dialog.dismiss();
                        }
                )
                .setNegativeButton(R.string.Close, null)
                .create();
    }

}
