/*
 * Confirmation dialog that asks whether to discard a form. Its Discard button calls onDiscardForm
 * on the host, and Cancel only dismisses it.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.cytario.prontoforms.R;

import org.jetbrains.annotations.NotNull;

public class FormDiscardDialog extends InterAppAwareDialogFragment {

    public interface OnDiscardFormListener {
        void onDiscardForm();
    }

    private OnDiscardFormListener mListener;

    public static FormDiscardDialog newInstance() {
        return new FormDiscardDialog();
    }

    @Override
    public void onAttach(@NotNull Context activity) {
        super.onAttach(activity);
        // The host is the parent fragment when the dialog is nested, or otherwise the activity. A
        // host that does not implement OnDiscardFormListener fails here with a ClassCastException.
        mListener = (OnDiscardFormListener) (getParentFragment() != null ? getParentFragment() : getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), R.style.ThemeOverlay_AppCompat_Dialog_Alert_WithPositiveDestructiveButton)
                .setMessage(R.string.DiscardDialogMessageForm)
                .setPositiveButton(R.string.DiscardText, (dialog, id) -> mListener.onDiscardForm())
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
