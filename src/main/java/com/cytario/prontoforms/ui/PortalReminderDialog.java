/*
 * A one-button dialog that tells its host activity when it is closed for good. onCreateDialog
 * builds a titled message with an OK button. onDismiss skips the callback when the activity is
 * only being recreated, and otherwise calls the activity if it implements
 * onPortalReminderListener.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;

/**
 * Reminds the user after an upload that submitted data can be viewed on the web portal.
 */
public class PortalReminderDialog extends DialogFragment {

    /**
     * Implemented by the host activity to learn when the reminder has been closed.
     */
    public interface onPortalReminderListener {
        void onPortalReminderDismissed();
    }

    public static PortalReminderDialog newInstance() {
        return new PortalReminderDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.portal_reminder_title)
                .setMessage(R.string.portal_reminder_message)
                .setPositiveButton(R.string.OK, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // During a configuration change the dialog is recreated, so reporting a dismissal here
        // would fire the callback too early.
        if (getActivity() != null && getActivity().isChangingConfigurations()) {
            return;
        }
        if (getActivity() instanceof onPortalReminderListener) {
            ((onPortalReminderListener) getActivity()).onPortalReminderDismissed();
        }
    }
}
