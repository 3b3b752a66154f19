/*
 * Shows a modal dialog with a title, a message and an OK button. Title and message are stored in
 * the arguments either as literal strings or as resource ids, and onCreateDialog prefers the ids
 * when present. Subclasses react to OK by overriding onPositiveClicked.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;

/**
 * Base dialog for allowing issuing modal dialogs with a title, message and OK button. Allows handling on positive click
 */
public class BasicDialog extends DialogFragment {

    /**
     * Subclass factories can call this to fill the same "title" and "message" keys that
     * onCreateDialog reads.
     */
    static <T extends BasicDialog> void setArguments(T dialog, String title, String message) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
    }

    public static BasicDialog newInstance(String title, String message) {
        BasicDialog dialog = new BasicDialog();
        setArguments(dialog, title, message);
        return dialog;
    }

    /**
     * The ids are stored rather than resolved, so getString runs when the dialog is built.
     */
    public static BasicDialog newInstance(int titleId, int messageId) {
        BasicDialog dialog = new BasicDialog();
        Bundle args = new Bundle();
        args.putInt("titleId", titleId);
        args.putInt("messageId", messageId);
        dialog.setArguments(args);
        return dialog;
    }

    public static BasicDialog newInstance(int messageId) {
        // Uses WarningDialogTitle as the title; for example,
        // newInstance(R.string.ErrorMessageInvalidAnswer) shows a warning with that message.
        return newInstance(R.string.WarningDialogTitle, messageId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // containsKey picks the source for each value, so a dialog made from ids never reads the
        // "title" or "message" strings.
        String title = args.containsKey("titleId") ? getString(args.getInt("titleId")) : args.getString("title");
        String message = args.containsKey("messageId") ? getString(args.getInt("messageId")) : args.getString("message");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.OK,
                this::onPositiveClicked
            );
        return builder.create();
    }

    /**
     * Does nothing by default; the AlertDialog still dismisses itself after the button is pressed.
     */
    protected void onPositiveClicked(DialogInterface dialog, int whichButton) {
    }
}
