/*
 * Confirms turning on erase-on-fail with a warning message formatted with the number 10. OK only
 * closes the dialog. Cancel, and any other cancel of the dialog, reports onEraseDataRejected to
 * the hosting activity.
 */
package com.cytario.prontoforms.ui.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;

public class PasslockEraseDataConfirmationDialog extends DialogFragment
{
    private Listener mListener;

    public static PasslockEraseDataConfirmationDialog newInstance()
    {
        return new PasslockEraseDataConfirmationDialog();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The hosting activity must implement Listener, or this cast throws ClassCastException.
        mListener = (Listener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Confirm)
                .setMessage(getString(R.string.PasscodeLockActivityResetWarningMessage, Integer.valueOf(10)))
                .setPositiveButton(R.string.OK, null)
                .setNegativeButton(R.string.Cancel, (DialogInterface dialogInterface, int which) ->
                {
                    // Button clicks dismiss without calling DialogFragment.onCancel, so Cancel
                    // calls it directly and shares the rejection path with back-press cancels.
                    onCancel(dialogInterface);
                }).create();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        mListener.onEraseDataRejected();
    }

    public interface Listener
    {
        void onEraseDataRejected();
    }
}
