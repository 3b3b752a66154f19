/*
 * Tells the user that drafts were created. The draft count picks the plural title and message and
 * what the positive button does: one draft opens that draft by id, several open the draft list.
 * The host activity receives these actions through OpenDraftListener.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;

public class DraftCreatedDialogFragment extends DialogFragment {
    private static final String ARG_DRAFT_COUNT = "arg_draft_count";
    private static final String ARG_DRAFT_ID = "arg_draft_id";

    private OpenDraftListener mListener;

    public static DraftCreatedDialogFragment newInstance(int draftCount, String draftId) {
        Bundle args = new Bundle();
        args.putInt(ARG_DRAFT_COUNT, draftCount);
        args.putString(ARG_DRAFT_ID, draftId);

        DraftCreatedDialogFragment dialog = new DraftCreatedDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OpenDraftListener, or this cast throws
        // ClassCastException.
        mListener = (OpenDraftListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int draftCount = getArguments().getInt(ARG_DRAFT_COUNT);

        // The count is passed twice: once to choose the plural form and once as the format
        // argument shown in the message.
        return new AlertDialog.Builder(getContext())
                .setTitle(getResources().getQuantityString(R.plurals.draft_created_title, draftCount))
                .setMessage(getResources().getQuantityString(R.plurals.draft_created_message, draftCount, draftCount))
                .setPositiveButton(draftCount == 1 ? R.string.open : R.string.go_to_drafts, (dialog, which) -> {
                    if (draftCount == 1) {
                        mListener.openDraft(getArguments().getString(ARG_DRAFT_ID));
                    } else {
                        mListener.openDraftList();
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }

    /**
     * Implemented by the host context to carry out the positive button's action.
     */
    public interface OpenDraftListener {
        void openDraft(String draftId);

        void openDraftList();
    }
}
