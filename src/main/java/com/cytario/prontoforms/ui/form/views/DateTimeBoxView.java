/*
 * Shows a date-time answer as two buttons, one for the date and one for the time, and each opens
 * its own picker dialog for the bound question. Setup reads the device's 12/24-hour preference
 * once and builds a date formatter with DateBoxView's pattern. On each answer change, an answered
 * value fills both buttons and makes the time button visible. An unanswered value puts default
 * text on the date button and hides the time button, so the time picker can only be reached once
 * an answer exists. Attribute changes enable or disable both buttons together, and the factory
 * binds DATETIME questions.
 */
package com.cytario.prontoforms.ui.form.views;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cytario.forms.QuestionType;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.form.DateTimeAnswerProvider;
import com.cytario.prontoforms.requests.DialogDatePickerRequest;
import com.cytario.prontoforms.requests.DialogTimePickerRequest;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.utils.DateTimeUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTimeBoxView extends QuestionView {

    private Button dateButton, timeButton;

    private SimpleDateFormat dateFormatter;
    private boolean mIs24Hour;

    public DateTimeBoxView(ViewGroup pageFragment) {
        super(pageFragment);
        initializeDateTimeBoxView();
    }

    private void initializeDateTimeBoxView() {
        addContentView(R.layout.question_datetime);

        // The preference is read only here, so a change to the system setting while the view
        // exists is not picked up.
        mIs24Hour = DateFormat.is24HourFormat(getContext());

        dateFormatter = new SimpleDateFormat(DateBoxView.DATE_FORMAT, Locale.getDefault());

        dateButton = (Button) findViewById(R.id.question_button_date);
        dateButton.setOnClickListener((view) -> DialogDatePickerRequest.launch((AbstractFormActivity) pageFragment.getActivity(), question));

        timeButton = (Button) findViewById(R.id.question_button_time);
        timeButton.setOnClickListener((view) -> DialogTimePickerRequest.launch((AbstractFormActivity) pageFragment.getActivity(), question));
    }

    @Override
    protected void onAnswerChanged() {
        super.onAnswerChanged();
        if (getProvider().isAnswered()) {
            dateButton.setText(dateFormatter.format(getProvider().getDate()));
            // Both labels come from the same getDate value. The time is formatted through the
            // utility with the 12/24-hour flag captured at setup.
            timeButton.setText(DateTimeUtil.formatTimeToLocalTimeZone(getProvider().getDate(), mIs24Hour));
            // GONE here means an earlier unanswered state hid the button, so it is shown again now
            // that an answer exists.
            if (timeButton.getVisibility() == View.GONE) {
                timeButton.setVisibility(View.VISIBLE);
            }
        } else {
            dateButton.setText(R.string.DefaultDateTimeButtonText);
            // GONE rather than INVISIBLE, so the hidden time button takes no layout space.
            timeButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAttributesChanged() {
        super.onAttributesChanged();
        dateButton.setEnabled(!question.isReadonly());
        timeButton.setEnabled(!question.isReadonly());
    }

    protected final DateTimeAnswerProvider getProvider() {
        return (DateTimeAnswerProvider) getQuestion().getAnswerProvider();
    }

    public static class Factory extends QuestionViewFactory.TypeBasedFactory {
        public Factory() {
            super(QuestionType.DATETIME);
        }

        @Override
        public QuestionView newInstance(ViewGroup pageFragment) {
            return new DateTimeBoxView(pageFragment);
        }
    }
}
