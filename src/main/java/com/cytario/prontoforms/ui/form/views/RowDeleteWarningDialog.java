/*
 * Asks the user to confirm a delete, using a message resource chosen by the caller.
 * onDeleteConfirmed is called only when the Delete button is pressed. It goes to the parent
 * fragment if there is one, otherwise to the activity. The message id travels in the arguments, so
 * it is still there when the fragment is recreated.
 */
package com.cytario.prontoforms.ui.form.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;

public class RowDeleteWarningDialog extends DialogFragment {

    public interface Listener {
        void onDeleteConfirmed();
    }

    private final static String ARG_MESSAGE_ID = "arg.message_id";

    public static RowDeleteWarningDialog newInstance(int messageId) {
        RowDeleteWarningDialog instance = new RowDeleteWarningDialog();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_MESSAGE_ID, messageId);
        instance.setArguments(arguments);
        return instance;
    }

    private Listener mListener;

    public RowDeleteWarningDialog() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Whichever host is picked must implement Listener, or this cast throws when the dialog
        // attaches.
        mListener = (Listener) (getParentFragment() != null ? getParentFragment() : getActivity());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        int messageId = getArguments().getInt(ARG_MESSAGE_ID);

        return new AlertDialog.Builder(getActivity())
                .setMessage(messageId)
                .setTitle(R.string.DeleteText)
                .setPositiveButton(R.string.DeleteText, (dialog, which) -> mListener.onDeleteConfirmed())
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
