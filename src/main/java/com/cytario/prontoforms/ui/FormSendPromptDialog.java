/*
 * Asks whether the user wants a reminder to send forms, stores the answer in UserSettings, then
 * tells the host the prompt was dismissed. The listener is the parent fragment when there is one,
 * otherwise the activity. Each button saves a value before notifying the listener.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;

public class FormSendPromptDialog extends DialogFragment {

    public interface OnSendFormPromptDismissedListener {
        void onSendFormPromptDismissed();
    }
    private OnSendFormPromptDismissedListener mListener;
    private UserSettings mUserSettings;

    public static FormSendPromptDialog newInstance() {
        return new FormSendPromptDialog();
    }

    public FormSendPromptDialog() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (OnSendFormPromptDismissedListener) (getParentFragment() != null ? getParentFragment() : getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog cannot be dismissed by back or an outside tap. Only the two buttons close it,
        // and both go through setPromptUser, so the listener is called whenever it closes.
        setCancelable(false);
        mUserSettings = UserSettings.getInstance();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.SendPromptDialogMessage)
                .setPositiveButton(R.string.SendPromptDialogPositiveButton, (dialog, which) -> setPromptUser(true))
                .setNegativeButton(R.string.SendPromptDialogNegativeButton, (dialog, which) -> setPromptUser(false))
                .create();
    }

    private void setPromptUser(boolean value) {
        // The setting is written before the listener runs, so a listener that reads it gets the
        // new value.
        mUserSettings.setFormSendReminder(value);
        mListener.onSendFormPromptDismissed();
    }
}
