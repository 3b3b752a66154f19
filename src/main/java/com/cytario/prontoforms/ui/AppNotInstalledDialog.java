/*
 * Asks whether to install a missing app, naming it in the title and message. Yes opens the store
 * page for the package with ACTION_VIEW, and No only dismisses the dialog.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;

/**
 * A class to encapsulate the AppNotInstalled dialog box
 */
public class AppNotInstalledDialog extends DialogFragment {

    /**
     * Name and package are kept in the arguments Bundle, so they are restored when the system
     * recreates the fragment.
     */
    public static AppNotInstalledDialog newInstance(String appName, String appPackage) {
        AppNotInstalledDialog dialog = new AppNotInstalledDialog();
        Bundle args = new Bundle();
        args.putString("appName", appName);
        args.putString("appPackage", appPackage);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String appName = getArguments().getString("appName");
        return new AlertDialog.Builder(getActivity())
            .setTitle(getString(R.string.MissingAppDialogTitle, appName))
            .setMessage(getString(R.string.MissingAppDialogMessage,appName))
            .setPositiveButton(R.string.Yes,
                (dialog, whichButton) -> {
                    Uri uri = Uri.parse("market://details?id=" + getArguments().getString("appPackage"));
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    dialog.dismiss();
                })
            .setNegativeButton(R.string.No,
                (dialog, whichButton) -> dialog.dismiss()
            )
            .create();
    }
}
