/*
 * Shows a date picker limited by the question's range validation and stores the picked date; for
 * date-time questions it then opens a time picker. In onLaunch, "InFuture" sets a maximum and
 * "InPast" sets a minimum. Date-time questions use the current instant for either limit, while
 * date questions use tomorrow or yesterday. The current answer is the starting value. onResult
 * parses the dialog's UTC timestamp, sets it as the answer, and for date-time questions chains to
 * TimePickerDialog.
 */
package com.cytario.prontoforms.requests;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.DateTimeAnswerProvider;
import com.cytario.prontoforms.ui.DialogUtils;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.ui.form.DatePickerDialog;
import com.cytario.prontoforms.ui.form.TimePickerDialog;
import com.cytario.prontoforms.utils.DateTimeUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.event.Level;

public class DialogDatePickerRequest extends AbstractRequest {

    private DialogDatePickerRequest(@NonNull AbstractFormActivity activity, @NonNull DataRecordWrapper dataRecordWrapper) {
        super(activity, dataRecordWrapper);
    }

    public static RequestFactory createFactory() {
        return DialogDatePickerRequest::new;
    }

    public static void launch(AbstractFormActivity activity, QuestionWrapper question) {
        activity.launchRequest(question.getPath(), REQUEST_DIALOG_DATE_PICKER, null);
    }

    @Override
    public void onLaunch(@NonNull QuestionWrapper question, @Nullable Bundle args) {
        // These defaults reach the dialog unchanged when the range validation is neither value
        // below; zero for either limit means this request set no bound.
        boolean isPast = false;
        long maxDate = 0;
        long minDate = 0;

        // The two checks are independent, but a single validation string matches at most one of
        // them, so at most one limit is set.
        if ("InFuture".equals(question.getRangeValidation())) {

            // limit to now for datetime, tomorrow for date
            if (QuestionType.DATETIME.isType(question.getType())) {
                maxDate = Calendar.getInstance().getTimeInMillis();
            } else {
                maxDate = DateTimeUtil.getTomorrowsDate().getTime().getTime();
            }
        }

        if ("InPast".equals(question.getRangeValidation())) {

            // disable today's date and all future dates when question type is date and has no existing selection
            if (QuestionType.DATETIME.isType(question.getType())) {
                minDate = Calendar.getInstance().getTimeInMillis();

            } else {
                minDate = DateTimeUtil.getYesterdaysDate().getTime().getTime();
                // isPast is true only for an unanswered date question with "InPast".
                isPast = !question.getAnswerProvider().isAnswered();
            }
        }

        Date initialDate = null;

        DateTimeAnswerProvider answerProvider = (DateTimeAnswerProvider) question.getAnswerProvider();
        // An unanswered question passes a null starting date.
        if (answerProvider.isAnswered()) {
            initialDate = answerProvider.getDate();
        }

        DatePickerDialog dialog = DatePickerDialog.newInstance(question.getPath(), REQUEST_DIALOG_DATE_PICKER, initialDate, maxDate, minDate, isPast);
        // The dialog is tagged with the question id.
        DialogUtils.showAllowingStateLoss(getActivity().getSupportFragmentManager(), dialog, question.getId());
    }

    @Override
    public void onResult(@NonNull QuestionWrapper question, int resultCode, @NonNull Intent data) {
        try {
            DateTimeAnswerProvider answerProvider = (DateTimeAnswerProvider) question.getAnswerProvider();
            // If parsing fails, the ParseException skips both setDate and the time picker, and is
            // only logged.
            Date result = DateTimeUtil.parseDateTimeFromUTC(data.getStringExtra("TIMESTAMP_KEY"));
            answerProvider.setDate(result, null);

            Date initialDate = null;
            // The time picker starts from the date that was just stored. It is shown with show()
            // and not with showAllowingStateLoss.
            if (QuestionType.DATETIME.isType(question.getType())) {
                if (answerProvider.isAnswered()) {
                    initialDate = answerProvider.getDate();
                }

                // Code REQUEST_DIALOG_TIME_PICKER sends the time result to a different request from
                // this one.
                TimePickerDialog.newInstance(question.getPath(), REQUEST_DIALOG_TIME_PICKER, initialDate).show(getActivity().getSupportFragmentManager(), question.getId());
            }

        } catch (ParseException e) {
            LogUtils.log(DialogDatePickerRequest.class, Level.INFO, "Problem getting initial Calendar", e);
        }
    }
}
