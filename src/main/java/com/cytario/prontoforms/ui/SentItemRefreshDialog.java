/*
 * Asks whether to refresh a sent item. Refresh calls onRefreshSentItem on the parent fragment when
 * it implements Listener. Cancel only closes the dialog.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;

/**
 * Offers to refresh a sent item that is still being processed; the parent fragment reconciles.
 */
public class SentItemRefreshDialog extends DialogFragment {

    /**
     * Implemented by the parent fragment, which runs the refresh.
     */
    public interface Listener {
        void onRefreshSentItem();
    }

    public static SentItemRefreshDialog newInstance() {
        return new SentItemRefreshDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.sent_item_refresh_message)
                .setPositiveButton(R.string.refresh, (d, w) -> {
                    // A parent that is not a Listener makes Refresh just close the dialog.
                    if (getParentFragment() instanceof Listener) {
                        ((Listener) getParentFragment()).onRefreshSentItem();
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
