/*
 * Opens the platform date picker on a date taken from a UTC timestamp string in the arguments,
 * optionally bounded by minimum and maximum epoch-millisecond limits. It returns the chosen date,
 * again as a UTC timestamp string, in a RESULT_OK callback. newInstance formats the initial Date,
 * and getCalendar parses it back twice: once to seed the picker, and again as the base for the
 * result, so the original time of day is kept. Only the OK button reports a result; cancel closes
 * without one.
 */
package com.cytario.prontoforms.ui.form;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.utils.DateTimeUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.event.Level;

public class DatePickerDialog extends QuestionRequestDialog {

    public static final String TIMESTAMP_KEY = "TIMESTAMP_KEY";
    public static final String MIN_DATE_KEY = "MIN_DATE_KEY";
    public static final String MAX_DATE_KEY = "MAX_DATE_KEY";
    public static final String PAST_DATE_NO_TIME_KEY = "pastDateNoTime";

    public static DatePickerDialog newInstance(FormPath questionPath, int requestCode, Date time, long minDate, long maxDate, boolean pastDateNoTime) {
        DatePickerDialog instance = new DatePickerDialog();
        Bundle args = new Bundle();
        args.putParcelable("extra_question_path", questionPath);
        args.putInt("extra_request_code", requestCode);
        // A null time falls back to the current moment.
        args.putString(TIMESTAMP_KEY, DateTimeUtil.formatDateTimeToUTC(time != null ? time : new Date()));
        args.putLong(MIN_DATE_KEY, minDate);
        args.putLong(MAX_DATE_KEY, maxDate);
        args.putBoolean(PAST_DATE_NO_TIME_KEY, pastDateNoTime);
        instance.setArguments(args);
        return instance;
    }

    private DialogResultListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Uses the parent fragment as listener when nested, otherwise the activity; the host must
        // implement DialogResultListener or the cast throws.
        mListener = (DialogResultListener) (getParentFragment() != null ? getParentFragment() : getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = getCalendar();
        int currentDay = c.get(Calendar.DAY_OF_MONTH);
        // With pastDateNoTime the picker opens one day earlier, so a timestamp on the 15th opens
        // on the 14th; only the day is shifted, not the month or year.
        int defaultDay = getArguments().getBoolean(PAST_DATE_NO_TIME_KEY) ? currentDay - 1 : currentDay;

        // The date-set listener is null because the result is sent by the custom positive button
        // below, which reads the picker's values directly.
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(
                getActivity(), null, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), defaultDay);

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(android.R.string.ok), (dialogState, which) -> {
            DatePicker datePicker = dialog.getDatePicker();
            onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        });

        // The empty handler lets cancel simply close the dialog with no callback.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(android.R.string.cancel), (dialogState, which) -> {

        });

        long minDate = getArguments().getLong(MIN_DATE_KEY);
        // getLong returns 0 when the key is absent, so zero or negative means no bound; positive
        // values are epoch milliseconds.
        if (minDate > 0) {
            dialog.getDatePicker().setMinDate(minDate);
        }

        long maxDate = getArguments().getLong(MAX_DATE_KEY);
        if (maxDate > 0) {
            dialog.getDatePicker().setMaxDate(maxDate);
        }

        // Hide the calendar view
        dialog.getDatePicker().setCalendarViewShown(false);

        return dialog;
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // A date picked while the fragment is not resumed is dropped and no result is sent.
        if (this.isResumed()) {
            // Starting from the original timestamp keeps its hour and minute, because set(year,
            // month, day) changes only the date fields.
            final Calendar c = getCalendar();

            c.set(year, month, day);
            // Zero seconds
            c.set(Calendar.SECOND, 0);

            Intent data = new Intent();
            data.putExtra(TIMESTAMP_KEY, DateTimeUtil.formatDateTimeToUTC(c.getTime()));

            FormPath questionPath = getArguments().getParcelable("extra_question_path");
            int requestCode = getArguments().getInt("extra_request_code");
            mListener.onDialogResult(questionPath, requestCode, Activity.RESULT_OK, data);
        }
    }

    private Calendar getCalendar() {
        // Defaults to the current time in the default time zone, and stays there when the
        // timestamp is empty or fails to parse; a parse failure is logged as a warning.
        final Calendar c = Calendar.getInstance();
        try {
            if (!TextUtils.isEmpty(getArguments().getString(TIMESTAMP_KEY))) {
                c.setTime(DateTimeUtil.parseDateTimeFromUTC(getArguments().getString(TIMESTAMP_KEY)));
            }
        } catch (ParseException e) {
            LogUtils.log(DatePickerDialog.class, Level.WARN, "Problem getting initial Calendar", e);
        }
        return c;
    }
}
