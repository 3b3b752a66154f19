/*
 * Text-area view for calculation questions. For a duration result it shows the provider's duration
 * formatted at the question's precision and never writes the displayed text back as the answer;
 * other data types behave as in TextAreaView.
 */
package com.cytario.prontoforms.ui.form.views;

import android.view.ViewGroup;

import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionType;
import com.cytario.prontoforms.form.DurationAnswerProvider;
import com.cytario.prontoforms.utils.DurationUtils;

public class CalculationView extends TextAreaView{

    public CalculationView(ViewGroup parent){
        super(parent);
    }

    @Override
    protected void onAnswerChanged() {
        super.onAnswerChanged();
        if ((QuestionDataType.DURATION.isType(question.getDataType())) && question.getAnswerProvider().isAnswered()) {
            final DurationAnswerProvider provider = (DurationAnswerProvider) question.getAnswerProvider();
            long duration = provider.getDuration();
            // The listener is detached while the formatted text is set and reattached afterwards,
            // so this programmatic update is not reported as input.
            getTextBox().setOnTextChangedListener(null);
            //noinspection ConstantConditions
            getTextBox().setText(DurationUtils.convertToString(DurationUtils.getPrecision(question.getPrecision()), duration));
            getTextBox().setOnTextChangedListener(this);
        }
    }

    @Override
    public void setFinalAnswer(String answer) {
        // A duration answer comes from the provider's numeric value, so the formatted string is
        // ignored here.
        if (!(QuestionDataType.DURATION.isType(question.getDataType()))) {
            super.setFinalAnswer(answer);
        }
    }

    public static class Factory extends QuestionViewFactory.TypeBasedFactory {
        public Factory() {
            super(QuestionType.CALCULATION);
        }
        public QuestionView newInstance(ViewGroup parent) {
            return new CalculationView(parent);
        }
    }
}
