/*
 * Shows a three-button alert asking whether to save or discard a form draft before leaving, and
 * passes the choice to a listener. The listener is taken on attach from the parent fragment if
 * there is one, otherwise from the host activity. Cancel only dismisses the dialog and calls
 * neither listener method.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.cytario.prontoforms.R;

import org.jetbrains.annotations.NotNull;

public class FormExitWarningDialog extends InterAppAwareDialogFragment {

    public interface Listener {
        void onExitSaveDraft();
        void onExitDiscardDraft();
    }
    private Listener mListener;

    public static FormExitWarningDialog newInstance() {

        Bundle args = new Bundle();

        FormExitWarningDialog fragment = new FormExitWarningDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public FormExitWarningDialog() {
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // This runs on every attach, so the callback target follows the dialog after recreation. A
        // host that does not implement Listener throws ClassCastException here.
        mListener = (Listener) (getParentFragment() != null ? getParentFragment() : getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style gives the negative button a destructive look to mark Discard. Cancel has a
        // null click listener, so it only closes the dialog.
        return new AlertDialog.Builder(getActivity(), R.style.ThemeOverlay_AppCompat_Dialog_Alert_WithNegativeDestructiveButton)
                .setMessage(R.string.LeaveFormDialogWarningSaveEnabledMessage)
                .setNegativeButton(R.string.DiscardText, (dialog, which) -> mListener.onExitDiscardDraft())
                .setPositiveButton(R.string.SaveText, (dialog, which) -> mListener.onExitSaveDraft())
                .setNeutralButton(R.string.Cancel, null)
                .create();
    }
}
