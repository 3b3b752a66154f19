/*
 * Shows a contact picker for a question and writes the picked value into its answer. launch puts a
 * name and an array of values in the Bundle. onLaunch passes them to ContactPickerDialog with this
 * request code, so the user's choice comes back to onResult. Email multi-select choice questions
 * append the value to the "other" text, other email questions append it to the answer, and all
 * remaining questions have their answer replaced.
 */
package com.cytario.prontoforms.requests;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.ChoiceAnswerProvider;
import com.cytario.prontoforms.ui.DialogUtils;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.ui.form.ContactPickerDialog;
import com.cytario.prontoforms.utils.StringUtil;

import org.slf4j.event.Level;

public class DialogContactPickerRequest extends AbstractRequest {

    /**
     * Bundle keys shared only by launch and onLaunch.
     */
    private static final String NAME_KEY = "NAME_KEY";
    private static final String VALUES_KEY = "VALUES_KEY";

    private DialogContactPickerRequest(@NonNull AbstractFormActivity activity, @NonNull DataRecordWrapper dataRecordWrapper) {
        super(activity, dataRecordWrapper);
    }

    public static RequestFactory createFactory() {
        return DialogContactPickerRequest::new;
    }

    public static void launch(AbstractFormActivity activity, QuestionWrapper question, String name, String[] values) {
        Bundle args = new Bundle();
        args.putString(NAME_KEY, name);
        args.putStringArray(VALUES_KEY, values);
        activity.launchRequest(question.getPath(), REQUEST_DIALOG_CONTACT_PICKER, args);
    }

    @Override
    public void onLaunch(@NonNull QuestionWrapper question, @Nullable Bundle args) {
        String name = args.getString(NAME_KEY);
        String[] values = args.getStringArray(VALUES_KEY);

        ContactPickerDialog dialog = ContactPickerDialog.newInstance(question.getPath(), REQUEST_DIALOG_CONTACT_PICKER, name, values);
        // The dialog is tagged with its class name, not with the question id.
        DialogUtils.showAllowingStateLoss(getActivity().getSupportFragmentManager(), dialog, dialog.getClass().getName());
    }

    @Override
    public void onResult(@NonNull QuestionWrapper question, int resultCode, @NonNull Intent data) {
        boolean isEmailQuestion = QuestionDataType.EMAIL.isType(question);
        // The value the dialog returns; getStringExtra gives null when the key is absent.
        String result = data.getStringExtra("SELECTED_VALUE_KEY");

        // The multi-select check comes first, because an email multi-select question also matches
        // the plain email branch below.
        if (isEmailQuestion && QuestionType.isMultiSelectChoice(question.getType())) {
            ChoiceAnswerProvider answerProvider = (ChoiceAnswerProvider) question.getAnswerProvider();
            LogUtils.log(DialogContactPickerRequest.class, Level.INFO, "User Action: Setting email as an other answer");
            // StringUtil.append receives the current other text, the picked value and "; " as the
            // separator, so the pick goes into the other field and the selected choices are left
            // alone.
            answerProvider.setOther(StringUtil.append(answerProvider.getOther(), result, "; "), null);

        } else if (isEmailQuestion) {
            LogUtils.log(DialogContactPickerRequest.class, Level.INFO, "User Action: Setting email as an answer");
            // Same call as above, but on the question's main answer.
            question.setAnswer(StringUtil.append(question.getAnswer(), result, "; "), null);

        } else {
            LogUtils.log(DialogContactPickerRequest.class, Level.INFO, "User Action: Setting choice as an answer");
            // Questions that are not email take the picked value as the whole answer.
            question.setAnswer(result, null);
        }
    }
}
