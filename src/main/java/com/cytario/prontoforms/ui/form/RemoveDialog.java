/*
 * Asks the user to confirm removing a file attached to a question. newInstance stores the question
 * path, request code and file path in the arguments. Yes sends RESULT_OK with the file path to the
 * parent fragment or activity; No closes the dialog without calling the listener.
 */
package com.cytario.prontoforms.ui.form;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.extensions.ActivityExtensionsKt;
import com.cytario.prontoforms.utils.FileUtils;

public class RemoveDialog extends QuestionRequestDialog {
    public static final String FILEPATH_KEY = "FILEPATH_KEY";

    private DialogResultListener mListener;


    public static RemoveDialog newInstance(FormPath path, int requestCode, String filepath) {
        RemoveDialog dialog = new RemoveDialog();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_QUESTION_PATH, path);
        args.putInt(EXTRA_REQUEST_CODE, requestCode);
        args.putString(FILEPATH_KEY, filepath);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Parent fragment if present, otherwise the activity; the cast throws ClassCastException
        // if that host does not implement DialogResultListener.
        mListener = (DialogResultListener) (getParentFragment() != null ? getParentFragment() : getActivity());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String path = getArguments().getString(FILEPATH_KEY);

        // In-memory mode shows a generic confirmation; otherwise the message names the file taken
        // from the end of its path.
        String message = ActivityExtensionsKt.isInMemory(getActivity()) ? getString(R.string.FileActionInMemoryRemovalConfirmation) :
                getString(R.string.FileActionRemovalConfirmation, FileUtils.getFilename(path));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.RemoveText)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    setResult(Activity.RESULT_OK);
                })
                .setNegativeButton(android.R.string.no, null)
                .create();
    }

    /**
     * Echoes the file path, question path and request code from the arguments so the listener
     * knows which file on which question to remove.
     */
    private void setResult(int resultCode) {
        Intent result = new Intent();
        result.putExtra(FILEPATH_KEY, getArguments().getString(FILEPATH_KEY));
        FormPath path = getArguments().getParcelable(EXTRA_QUESTION_PATH);
        int requestCode = getArguments().getInt(EXTRA_REQUEST_CODE);
        mListener.onDialogResult(path, requestCode, resultCode, result);
    }
}
