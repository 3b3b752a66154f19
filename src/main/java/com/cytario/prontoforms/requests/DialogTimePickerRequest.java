/*
 * Shows a time picker for a date-time question and stores the time the user picks. onLaunch gives
 * the dialog the current date only when the question is already answered, and null otherwise.
 * onResult parses the UTC timestamp string from the result and sets it on the provider.
 */
package com.cytario.prontoforms.requests;

import android.content.Intent;
import android.os.Bundle;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.DateTimeAnswerProvider;
import com.cytario.prontoforms.ui.DialogUtils;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.ui.form.TimePickerDialog;
import com.cytario.prontoforms.utils.DateTimeUtil;

import java.text.ParseException;
import java.util.Date;

import org.slf4j.event.Level;

public class DialogTimePickerRequest extends AbstractRequest {

    public static RequestFactory createFactory() {
        return (AbstractFormActivity activity, DataRecordWrapper question) -> new DialogTimePickerRequest(activity, question);
    }

    public static void launch(AbstractFormActivity activity, QuestionWrapper question) {
        activity.launchRequest(question.getPath(), REQUEST_DIALOG_TIME_PICKER, null);
    }

    private DialogTimePickerRequest(AbstractFormActivity activity, DataRecordWrapper question) {
        super(activity, question);
    }

    @Override
    public void onLaunch(QuestionWrapper question, Bundle args) {
        DateTimeAnswerProvider provider = (DateTimeAnswerProvider)question.getAnswerProvider();
        // Stays null for an unanswered question, so the dialog receives no starting value.
        Date date = null;
        if (provider.isAnswered()) {
            date = provider.getDate();
        }
        TimePickerDialog dialog = TimePickerDialog.newInstance(question.getPath(), REQUEST_DIALOG_TIME_PICKER, date);

        DialogUtils.showAllowingStateLoss(getActivity().getSupportFragmentManager(), dialog, question.getId());
    }

    @Override
    public void onResult(QuestionWrapper question, int requestCode, Intent data) {
        try {
            DateTimeAnswerProvider provider = (DateTimeAnswerProvider) question.getAnswerProvider();
            // The picked time comes back as a UTC string under TIMESTAMP_KEY and is parsed before
            // setTime is called.
            provider.setTime(DateTimeUtil.parseDateTimeFromUTC(data.getStringExtra("TIMESTAMP_KEY")));
        } catch (ParseException e) {
            LogUtils.log(DialogTimePickerRequest.class, Level.INFO, "problem getting initial Calendar", e);
        }
    }
}
