/*
 * Shows a yes/no confirmation titled with the overwrite string and the caller's message, and
 * reports to a listener only when the user taps yes. The arguments bundle carries the question
 * path, request code, message and request key. onCreateDialog reads them back, and the positive
 * handler packs them into a RESULT_OK callback. The negative button has no handler, so tapping no
 * closes the dialog without any result.
 */
package com.cytario.prontoforms.ui.form;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.cytario.prontoforms.R;

public class ConfirmOverwriteDialog extends QuestionRequestDialog {

    public static final String MESSAGE_KEY = "MESSAGE_KEY";
    public static final String REQUEST_KEY = "REQUEST_KEY";

    /**
     * Everything the callback needs is stored in the fragment arguments rather than in fields, so
     * onCreateDialog and the click handler read it back from getArguments().
     */
    public static ConfirmOverwriteDialog newInstance(FormPath questionPath, int requestCode, String message, int requestKey) {
        ConfirmOverwriteDialog instance = new ConfirmOverwriteDialog();
        Bundle args = new Bundle();
        args.putParcelable("extra_question_path", questionPath);
        args.putInt("extra_request_code", requestCode);
        args.putString(MESSAGE_KEY, message);
        args.putInt(REQUEST_KEY, requestKey);
        instance.setArguments(args);
        return instance;
    }

    private DialogResultListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Prefers the parent fragment when the dialog is nested and falls back to the activity;
        // the cast throws ClassCastException if the chosen host does not implement
        // DialogResultListener.
        mListener = (DialogResultListener) (getParentFragment() != null ? getParentFragment() : getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString(MESSAGE_KEY);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.DialogOverwriteTitle)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, (di, i) -> {
                    di.dismiss();
                    Intent data = new Intent();
                    // Echoes the requestKey given to newInstance back under REQUEST_KEY in the
                    // result Intent.
                    data.putExtra(REQUEST_KEY, getArguments().getInt(REQUEST_KEY));
                    FormPath questionPath = getArguments().getParcelable("extra_question_path");
                    int requestCode = getArguments().getInt("extra_request_code");
                    mListener.onDialogResult(questionPath, requestCode, Activity.RESULT_OK, data);
                })
                .setNegativeButton(android.R.string.no, null).create();
    }
}
