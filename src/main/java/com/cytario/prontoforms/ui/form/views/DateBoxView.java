/*
 * Shows a date question's answer as the label of one button and opens a date picker dialog when
 * that button is tapped. The constructor inflates the button layout and builds a formatter once.
 * After that, the base view drives three callbacks. A question change resets the label to the
 * default text. An answer change reads the date-time provider and shows either the formatted date
 * or the default text. An attribute change enables the button only when the question is editable.
 * The nested factory binds the view to DATE questions.
 */
package com.cytario.prontoforms.ui.form.views;

import android.view.ViewGroup;
import android.widget.Button;

import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.form.DateTimeAnswerProvider;
import com.cytario.prontoforms.requests.DialogDatePickerRequest;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateBoxView extends QuestionView {

    /**
     * The pattern is a two-digit day, a short month name and a four-digit year. DateTimeBoxView
     * reuses it, so both views write dates the same way.
     */
    protected static final String DATE_FORMAT = "dd MMM yyyy";

    private Button dateButton;

    private SimpleDateFormat dateFormatter;

    public DateBoxView(ViewGroup pageFragment) {
        super(pageFragment);
        initializeDateBoxView();
    }

    private void initializeDateBoxView() {
        addContentView(R.layout.question_button);

        // The formatter is built once per view with the locale in force at construction, so month
        // names follow that locale.
        dateFormatter = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());

        dateButton = (Button) findViewById(R.id.question_button);
        // The lambda reads the question field at tap time, so the picker opens for whichever
        // question is bound then.
        dateButton.setOnClickListener((view) -> DialogDatePickerRequest.launch((AbstractFormActivity) pageFragment.getActivity(), question));
    }

    @Override
    protected void onQuestionChanged(QuestionWrapper question) {
        super.onQuestionChanged(question);
        dateButton.setText(R.string.DefaultDateButtonText);
    }

    @Override
    protected void onAnswerChanged() {
        super.onAnswerChanged();
        // getDate is only read once isAnswered is true; an unanswered question falls back to the
        // default label.
        if (getProvider().isAnswered()) {
            dateButton.setText(dateFormatter.format(getProvider().getDate()));
        } else {
            dateButton.setText(R.string.DefaultDateButtonText);
        }
    }

    @Override
    protected void onAttributesChanged() {
        super.onAttributesChanged();
        dateButton.setEnabled(!question.isReadonly());
    }

    /**
     * DATE questions must carry a DateTimeAnswerProvider, or this cast throws ClassCastException.
     */
    protected final DateTimeAnswerProvider getProvider() {
        return (DateTimeAnswerProvider) getQuestion().getAnswerProvider();
    }

    public static class Factory extends QuestionViewFactory.TypeBasedFactory {
        public Factory() {
            super(QuestionType.DATE);
        }

        @Override
        public QuestionView newInstance(ViewGroup pageFragment) {
            return new DateBoxView(pageFragment);
        }
    }
}
