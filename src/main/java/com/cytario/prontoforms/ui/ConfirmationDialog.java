/*
 * Confirmation dialog that reports a positive click to its host activity through
 * OnConfirmListener.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.content.DialogInterface;

public class ConfirmationDialog extends com.cytario.prontoforms.ui.BasicDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Set again on each attach, so after recreation it points to the new host.
     */
    private OnConfirmListener mConfirmListener;

    public static ConfirmationDialog newInstance(final String title, final String message) {
        final ConfirmationDialog frag = new ConfirmationDialog();
        BasicDialog.setArguments(frag, title, message);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener is taken from the attached context only when it implements the interface;
        // otherwise positive clicks do nothing.
        if (context instanceof ConfirmationDialog.OnConfirmListener) {
            mConfirmListener = (ConfirmationDialog.OnConfirmListener)context;
        }
    }

    @Override
    protected void onPositiveClicked(final DialogInterface dialog, final int which) {
        if (null != mConfirmListener) {
            mConfirmListener.onConfirm();
        }
    }
}
