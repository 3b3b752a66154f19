/*
 * Builds a list dialog of actions for one sent item from its arguments: view the error, download
 * each document, and edit. A click runs the matching action on the parent fragment's Listener.
 * newInstance stores everything in the arguments Bundle, so the dialog can be rebuilt after
 * recreation.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.forms.manage.SentItemResponse;
import com.cytario.prontoforms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Actions for a sent item: download one of its documents, edit it again (if allowed) or view
 * the error details. The parent fragment carries them out.
 */
public class SentItemDialog extends DialogFragment {

    private static final String ARG_ID = "arg.id";
    private static final String ARG_ERROR = "arg.error";
    private static final String ARG_DOCUMENTS = "arg.documents";
    private static final String ARG_EDITABLE = "arg.editable";

    /**
     * Implemented by the parent fragment, which carries out the chosen action.
     */
    public interface Listener {
        void onViewErrorDetails(String errorDetails);

        void onDownloadSentItem(String id, String documentId);

        void onEditDataRecord(String id);
    }

    public static SentItemDialog newInstance(String id, ArrayList<SentItemResponse.Document> documents, boolean editable) {
        // Passing null for the error leaves out the view-error row.
        return newInstance(id, null, documents, editable);
    }

    public static SentItemDialog newInstance(String id, String errorDetails, ArrayList<SentItemResponse.Document> documents, boolean editable) {
        SentItemDialog dialog = new SentItemDialog();
        Bundle args = new Bundle();
        args.putString(ARG_ID, id);
        args.putString(ARG_ERROR, errorDetails);
        args.putParcelableArrayList(ARG_DOCUMENTS, documents);
        args.putBoolean(ARG_EDITABLE, editable);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final String id = args.getString(ARG_ID);
        final String error = args.getString(ARG_ERROR);
        final List<SentItemResponse.Document> documents = args.getParcelableArrayList(ARG_DOCUMENTS);
        // labels and actions are filled in step, so the row index `which` picks the matching
        // Runnable. The order is error, then each document, then edit. For example, an error, two
        // documents and editable=true give four rows, and which=3 runs onEditDataRecord.
        final List<Runnable> actions = new ArrayList<>();
        final List<CharSequence> labels = new ArrayList<>();
        if (error != null) {
            labels.add(getString(R.string.sent_item_view_error));
            actions.add(() -> getListener().onViewErrorDetails(error));
        }
        // A null document list simply adds no download rows.
        if (documents != null) {
            for (SentItemResponse.Document document : documents) {
                labels.add(getString(R.string.sent_item_download, document.getName()));
                actions.add(() -> getListener().onDownloadSentItem(id, document.getIdentifier()));
            }
        }
        if (args.getBoolean(ARG_EDITABLE)) {
            labels.add(getString(R.string.sent_item_edit));
            actions.add(() -> getListener().onEditDataRecord(id));
        }
        return new AlertDialog.Builder(requireActivity())
                .setItems(labels.toArray(new CharSequence[0]), (d, which) -> {
                    // If the parent fragment is not a Listener, a click only closes the dialog.
                    if (getListener() != null) {
                        actions.get(which).run();
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }

    /**
     * The parent fragment is looked up again on each call, so after recreation the current parent
     * is used, not a stale one.
     */
    private Listener getListener() {
        return getParentFragment() instanceof Listener ? (Listener) getParentFragment() : null;
    }
}
