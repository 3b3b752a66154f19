/*
 * Shows a yes/no dialog that offers to start a reconcile and reports a Yes to the hosting activity
 * through ReconcileListener. Title and message come either as literal strings or as string
 * resource ids stored in the arguments, and ids win when both are present. Only the resource-id
 * variants store the user-initiated flag that is passed back on Yes.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;

public class ReconcileVerifiedDialog extends DialogFragment {
    private static final String ARG_USER_INITIATED = "user_initiated";

    private ReconcileListener mListener;

    /**
     * The text variant stores no user-initiated flag, so Yes reports false, which is Bundle's
     * default for a missing boolean.
     */
    public static ReconcileVerifiedDialog newInstance(String title, String message) {
        ReconcileVerifiedDialog fragment = new ReconcileVerifiedDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    public static ReconcileVerifiedDialog newInstance(int titleId, int messageId,
            boolean userInitiated) {
        ReconcileVerifiedDialog fragment = new ReconcileVerifiedDialog();
        Bundle args = new Bundle();
        args.putInt("titleId", titleId);
        args.putInt("messageId", messageId);
        args.putBoolean(ARG_USER_INITIATED, userInitiated);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the shared warning title.
     */
    public static ReconcileVerifiedDialog newInstance(int messageId, boolean userInitiated) {
        return newInstance(R.string.WarningDialogTitle, messageId, userInitiated);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host activity must implement ReconcileListener, or this cast throws
        // ClassCastException when the dialog attaches.
        mListener = (ReconcileListener) getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // containsKey, not the stored value, decides which source is used for each text.
        String title =
            args.containsKey("titleId") ? getString(args.getInt("titleId")) : args.getString("title");
        String message =
            args.containsKey("messageId") ? getString(args.getInt("messageId")) : args.getString(
                "message");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.Yes,
                    (dialog, which) -> {
                        mListener.onStartReconcile(args.getBoolean(ARG_USER_INITIATED));
                        dialog.dismiss();
                    })
                .setNegativeButton(R.string.No,
                    (dialog, which) -> dialog.dismiss());
        return builder.create();
    }

    public interface ReconcileListener {
        void onStartReconcile(boolean userInitiated);
    }
}
