/*
 * Lets the user pick a time for a form question and reports it to a host as a UTC timestamp
 * string. newInstance puts the question path, the request code and the starting timestamp into the
 * arguments. onCreateDialog and onTimeSet both rebuild a Calendar from that same argument through
 * getCalendar. onAttach picks the listener that onTimeSet reports to, so it must run before a time
 * can be picked.
 */
package com.cytario.prontoforms.ui.form;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;

import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.utils.DateTimeUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.event.Level;

/**
 * Time chooser; like DatePickerDialog it takes and returns a UTC-formatted string under
 * TIMESTAMP_KEY. The date part of the initial value is kept and seconds are cleared.
 */
public class TimePickerDialog extends QuestionRequestDialog {

    public static final String TIMESTAMP_KEY = "TIMESTAMP_KEY";

    public static TimePickerDialog newInstance(FormPath questionPath, int requestCode, Date time) {
        TimePickerDialog instance = new TimePickerDialog();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_QUESTION_PATH, questionPath);
        args.putInt(EXTRA_REQUEST_CODE, requestCode);
        // A null time falls back to the current moment, so the picker opens on now.
        args.putString(TIMESTAMP_KEY, DateTimeUtil.formatDateTimeToUTC(time != null ? time : new Date()));
        instance.setArguments(args);
        return instance;
    }

    private DialogResultListener mListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The parent fragment takes precedence over the activity. A host that does not implement
        // DialogResultListener makes this cast throw a ClassCastException.
        mListener = (DialogResultListener) (getParentFragment() != null ? getParentFragment() : getActivity());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = getCalendar();
        // The 12- or 24-hour display follows the device's setting.
        return new android.app.TimePickerDialog(getActivity(),
                (view, hourOfDay, minute) -> onTimeSet(hourOfDay, minute),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity()));
    }

    private void onTimeSet(int hourOfDay, int minute) {
        // A selection that arrives while the fragment is not resumed is dropped, and no result is
        // delivered.
        if (!isResumed()) {
            return;
        }
        // The result starts from the parsed argument, not from the picker, so only the time of day
        // changes. For example, an initial 09:41:27 with 14:05 picked gives 14:05:00 on the same
        // day, in the device's time zone.
        Calendar c = getCalendar();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);

        Intent data = new Intent();
        data.putExtra(TIMESTAMP_KEY, DateTimeUtil.formatDateTimeToUTC(c.getTime()));
        FormPath questionPath = getArguments().getParcelable(EXTRA_QUESTION_PATH);
        // The question path and request code from newInstance go back with RESULT_OK, so the host
        // can tell which question asked.
        mListener.onDialogResult(questionPath, getArguments().getInt(EXTRA_REQUEST_CODE), Activity.RESULT_OK, data);
    }

    private Calendar getCalendar() {
        // The calendar starts at the current moment and keeps it when the argument is empty or
        // cannot be parsed. A parse failure is only logged, so the picker still opens.
        Calendar c = Calendar.getInstance();
        String timestamp = getArguments().getString(TIMESTAMP_KEY);
        try {
            if (!TextUtils.isEmpty(timestamp)) {
                c.setTime(DateTimeUtil.parseDateTimeFromUTC(timestamp));
            }
        } catch (ParseException e) {
            LogUtils.log(TimePickerDialog.class, Level.WARN, "Problem getting initial Calendar", e);
        }
        return c;
    }
}
