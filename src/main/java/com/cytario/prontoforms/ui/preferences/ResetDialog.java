/*
 * Confirms a full reset and, when the user agrees, calls the attached context's onReset. While a
 * reconcile is running it shows only an informational message with an OK button and offers no
 * reset. Otherwise it lists the draft and outbox counts from ItemsCountStore so the user sees what
 * is on the device before confirming.
 */
package com.cytario.prontoforms.ui.preferences;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import com.cytario.forms.manage.ApplicationManager;
import com.cytario.forms.manage.ItemsCountStore;
import com.cytario.prontoforms.R;

public class ResetDialog extends DialogFragment {

    private Listener mListener;
    private ItemsCountStore mItemsCountStore;

    public static ResetDialog newInstance() {
        return new ResetDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement Listener, or this cast fails as soon as the dialog
        // attaches.
        mListener = (Listener) context;
        mItemsCountStore = new ItemsCountStore(context);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_reset, null);
        TextView message = (TextView) view.findViewById(R.id.message);

        ApplicationManager manager = ApplicationManager.getInstance();
        // During a reconcile the dialog has no button that calls the listener.
        if (manager.isReconcileInProgress()) {
            message.setText(getString(R.string.LogoutDialogReconcileInProgressMessage));
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.LogoutDialogTitle)
                    .setView(view)
                    .setPositiveButton(R.string.OK, null)
                    .create();
        }
        StringBuilder messageBuilder = new StringBuilder();
        // Plain and inbox drafts are counted together, so 2 drafts and 1 inbox draft show one line
        // for 3 drafts.
        int draftCount = mItemsCountStore.getCount(ItemsCountStore.ItemType.DRAFT)
                + mItemsCountStore.getCount(ItemsCountStore.ItemType.INBOX_DRAFT);
        if (draftCount > 0) {
            // Each count line starts with an HTML break and is left out when its count is zero;
            // when both counts are zero the message gets an empty string.
            messageBuilder.append("<br>");
            messageBuilder.append(getResources().getQuantityString(R.plurals.LogoutDialogDrafts, draftCount, draftCount));
        }
        int outboxCount = mItemsCountStore.getCount(ItemsCountStore.ItemType.OUTBOX);
        if (outboxCount > 0) {
            messageBuilder.append("<br>");
            messageBuilder.append(getResources().getQuantityString(R.plurals.LogoutDialogOutboxItems, outboxCount, outboxCount));
        }
        // Inserts the count lines into the message template and renders the result as HTML, so the
        // breaks become line breaks.
        message.setText(HtmlCompat.fromHtml(getString(R.string.LogoutDialogMessage, messageBuilder.toString()), 0));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.LogoutDialogTitle)
                .setView(view)
                .setPositiveButton(R.string.Yes, (dialog, which) -> mListener.onReset())
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }

    public interface Listener {
        void onReset();
    }

}
