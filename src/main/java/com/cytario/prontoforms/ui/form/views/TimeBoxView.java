/*
 * Shows a time question as one button. Tapping the button launches a time-picker request for the
 * question, and onAnswerChanged writes the resulting time onto the button label. The device's
 * 24-hour preference is read once at construction and reused for every label. Answers are read
 * through the question's answer provider, cast to DateTimeAnswerProvider.
 */
package com.cytario.prontoforms.ui.form.views;

import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.Button;

import com.cytario.forms.QuestionType;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.form.DateTimeAnswerProvider;
import com.cytario.prontoforms.requests.DialogTimePickerRequest;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.utils.DateTimeUtil;

public final class TimeBoxView extends QuestionView {

    /**
     * Registers this view for TIME questions; each newInstance call builds a fresh view.
     */
    public static class Factory extends QuestionViewFactory.TypeBasedFactory {

        public Factory() {
            super(QuestionType.TIME);
        }

        @Override
        public QuestionView newInstance(ViewGroup parent) {
            return new TimeBoxView(parent);
        }
    }

    private Button timeButton;

    private boolean mIs24Hour;

    public TimeBoxView(ViewGroup parent) {
        super(parent);
        initializeTimeBoxView();
    }

    private void initializeTimeBoxView() {
        addContentView(R.layout.question_button);

        // Read only once here, so a later change to the device's 24-hour setting only affects
        // views created afterwards.
        mIs24Hour = DateFormat.is24HourFormat(getContext());

        timeButton = findViewById(R.id.question_button);
        timeButton.setOnClickListener((view) ->
                DialogTimePickerRequest.launch(((AbstractFormActivity) pageFragment.getActivity()), question));
    }

    @Override
    protected void onAnswerChanged() {
        super.onAnswerChanged();

        // An unanswered question shows the default button text instead of a formatted time.
        if (getProvider().isAnswered()) {
            timeButton.setText(DateTimeUtil.formatTimeToLocalTimeZone(getProvider().getDate(), mIs24Hour));
        } else {
            timeButton.setText(R.string.DefaultTimeButtonText);
        }
    }

    @Override
    protected void onAttributesChanged() {
        super.onAttributesChanged();

        // Read-only questions disable the button, so the picker cannot be opened for them.
        timeButton.setEnabled(!question.isReadonly());
    }

    /**
     * Assumes the answer provider is a DateTimeAnswerProvider; any other provider type makes this
     * cast throw ClassCastException.
     */
    protected final DateTimeAnswerProvider getProvider() {
        return (DateTimeAnswerProvider) getQuestion().getAnswerProvider();
    }

}
