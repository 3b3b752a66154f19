/*
 * Shows a yes/no question and stores the answer with UserSettings.setPortalReminder, true for Yes
 * and false for No. Closing it any other way stores nothing.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;

/**
 * Asks whether the portal reminder should keep showing after uploads.
 */
public class PortalReminderPromptDialog extends DialogFragment {

    public static PortalReminderPromptDialog newInstance() {
        return new PortalReminderPromptDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each button writes the setting straight away; the dialog then closes, and nothing is
        // reported back to the host.
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.portal_reminder_prompt_message)
                .setPositiveButton(R.string.Yes, (d, w) -> UserSettings.getInstance().setPortalReminder(true))
                .setNegativeButton(R.string.No, (d, w) -> UserSettings.getInstance().setPortalReminder(false))
                .create();
    }
}
