/*
 * Offers three choices when leaving a row. Save calls onExitSaveRow, Discard calls
 * onExitDiscardRow, and Cancel closes the dialog without a callback. The listener is the parent
 * fragment when one exists, otherwise the activity, and it must implement Listener.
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

public class RowExitWarningDialog extends DialogFragment {

    public interface Listener {
        void onExitSaveRow();
        void onExitDiscardRow();
    }

    public static RowExitWarningDialog newInstance() {
        return new RowExitWarningDialog();
    }

    private Listener mListener;

    public RowExitWarningDialog() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is looked up again on every attach, so a recreated dialog reports to the
        // current host.
        mListener = (Listener) (getParentFragment() != null ? getParentFragment() : getActivity());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.repeat_row_exit_warning_message)
                .setPositiveButton(R.string.SaveText, (dialog, which) -> mListener.onExitSaveRow())
                .setNegativeButton(R.string.DiscardText, (dialog, which) -> mListener.onExitDiscardRow())
                .setNeutralButton(R.string.Cancel, null)
                .create();
    }
}
