/*
 * Shows a dropdown question's choices as a single-choice alert. It reports the tapped index,
 * together with the question path and request code it was created with, to a DialogResultListener.
 * The listener is the parent fragment when there is one, otherwise the activity, and callers read
 * the index back with getSelectedIndexExtra.
 */
package com.cytario.prontoforms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.cytario.prontoforms.ui.form.FormPath;
import com.cytario.prontoforms.ui.form.QuestionRequestDialog;

/**
 * Single-choice picker for a dropdown question; the chosen index goes back as the dialog result.
 */
public class DropdownDialog extends QuestionRequestDialog {

    private static final String CHOICES_KEY = "CHOICES_KEY";
    private static final String SELECTED_INDEX_KEY = "SELECTED_INDEX_KEY";

    public static DropdownDialog newInstance(FormPath path, int requestCode, CharSequence[] choices, int selectedIndex) {
        DropdownDialog dialog = new DropdownDialog();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_QUESTION_PATH, path);
        args.putInt(EXTRA_REQUEST_CODE, requestCode);
        args.putCharSequenceArray(CHOICES_KEY, choices);
        args.putInt(SELECTED_INDEX_KEY, selectedIndex);
        dialog.setArguments(args);
        return dialog;
    }

    public static int getSelectedIndexExtra(Intent intent, int defaultIndex) {
        // Returns defaultIndex when there is no result Intent or the Intent lacks the index extra.
        return intent == null ? defaultIndex : intent.getIntExtra(SELECTED_INDEX_KEY, defaultIndex);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        CharSequence[] choices = args.getCharSequenceArray(CHOICES_KEY);
        // Null choices become an empty list, and a missing or -1 selected index leaves no item
        // checked.
        return new AlertDialog.Builder(requireActivity())
                .setSingleChoiceItems(choices == null ? new CharSequence[0] : choices,
                        args.getInt(SELECTED_INDEX_KEY, -1), (dialog, which) -> {
                            Intent result = new Intent();
                            result.putExtra(SELECTED_INDEX_KEY, which);
                            // A tap both reports and dismisses, so no confirm button is needed; if
                            // neither host implements the listener, the dialog just closes.
                            Object listener = getParentFragment() != null ? getParentFragment() : getActivity();
                            if (listener instanceof DialogResultListener) {
                                ((DialogResultListener) listener).onDialogResult(
                                        args.getParcelable(EXTRA_QUESTION_PATH),
                                        args.getInt(EXTRA_REQUEST_CODE), Activity.RESULT_OK, result);
                            }
                            dismiss();
                        })
                .create();
    }
}
