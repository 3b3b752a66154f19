/*
 * Shows a titled list of string choices and reports the tapped value as a RESULT_OK result
 * carrying the question path and request code from its arguments. The selected text goes back in
 * the Intent under SELECTED_VALUE_KEY.
 */
package com.cytario.prontoforms.ui.form;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

public class ContactPickerDialog extends QuestionRequestDialog {

    public static final String NAME_KEY = "NAME_KEY";
    public static final String VALUES_KEY = "VALUES_KEY";
    public static final String SELECTED_VALUE_KEY = "SELECTED_VALUE_KEY";

    public static ContactPickerDialog newInstance(FormPath questionPath, int requestCode, String name, String[] choiceValues) {
        ContactPickerDialog instance = new ContactPickerDialog();
        Bundle args = new Bundle();
        args.putParcelable("extra_question_path", questionPath);
        args.putInt("extra_request_code", requestCode);
        args.putString(NAME_KEY, name);
        args.putStringArray(VALUES_KEY, choiceValues);
        instance.setArguments(args);
        return instance;
    }

    private DialogResultListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike the other question dialogs, the listener always comes from the activity, even
        // when the dialog is shown from a child fragment; the cast fails if the activity does not
        // implement DialogResultListener.
        mListener = (DialogResultListener) getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String name = getArguments().getString(NAME_KEY);
        // The click lambda indexes this same array, so the reported value is always the row the
        // user saw.
        String[] values = getArguments().getStringArray(VALUES_KEY);

        return new AlertDialog.Builder(getActivity())
                .setTitle(name)
                .setItems(values, (dialog, position) -> {
                    Intent data = new Intent();
                    // position is the tapped row's index into values, so tapping the third row
                    // sends values[2].
                    data.putExtra(SELECTED_VALUE_KEY, values[position]);
                    FormPath questionPath = getArguments().getParcelable("extra_question_path");
                    int requestCode = getArguments().getInt("extra_request_code");
                    mListener.onDialogResult(questionPath, requestCode, Activity.RESULT_OK, data);
                }).create();
    }
}
