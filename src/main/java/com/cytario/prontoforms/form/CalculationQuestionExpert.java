/*
 * Makes a question's answer the result of its calculation elements. The constructor marks the
 * question as controlled and subscribes once to each distinct question that a "Question" element
 * refers to. On each answer change from those questions, the calculation runs again. Success
 * clears the calculation error and writes the result, formatted by data type, with EXPERT origin.
 * A CalculationException stores its message as the calculation error and writes an empty answer.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.CalculationException;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.formdefinitions.CalculationElement;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.math.Calculation;
import com.cytario.prontoforms.utils.DurationUtils;
import com.cytario.prontoforms.utils.NumberUtils;
import com.cytario.prontoforms.utils.StringUtil;

import java.util.HashMap;
import java.util.List;

import org.slf4j.event.Level;

/**
 * Watches for changes to questions involved in a question's calculation, and then performs the
 * calculation.  Sets answer to the result on success
 */
public class CalculationQuestionExpert extends BaseQuestionExpert {
    /**
     * Compared case-insensitively with each element's type to pick out elements that refer to
     * another question.
     */
    private static final String QUESTION_ELEMENT_TYPE = "Question";

    public CalculationQuestionExpert(DataRecordWrapper pageWrapper, QuestionWrapper question)
            throws QuestionNotFoundException {
        super(pageWrapper, question);
        question.setIsControlled(true);
        final List<CalculationElement> calculationElements = question.getControlConfiguration().getCalculationElements();
        addQuestionElementDependencies(question, calculationElements);
    }

    private void addQuestionElementDependencies(QuestionWrapper question,
                                                List<CalculationElement> elements)
            throws QuestionNotFoundException {
        // Used as a set, so an expression such as A + A subscribes to A only once.
        HashMap<QuestionWrapper, Void> questions = new HashMap<QuestionWrapper, Void>();
        for (CalculationElement element : elements) {
            if (StringUtil.equalsIgnoreCase(QUESTION_ELEMENT_TYPE, element.getElementType())) {
                // An unknown question id throws QuestionNotFoundException out of the constructor.
                QuestionWrapper elementQuestion = question.findQuestion(element
                        .getQuestionId());
                if (!questions.containsKey(elementQuestion)) {
                    questions.put(elementQuestion, null);
                    addQuestionDependency(elementQuestion);
                }
            }
        }
    }

    @Override
    public void onQuestionEvent(QuestionEvent event) {
        if (!event.isAnswerChanged())
            return;
        try {
            // Elements are read again from the control configuration on every change rather than
            // cached.
            final List<CalculationElement> calculationElements = getQuestion().getControlConfiguration().getCalculationElements();
            setAnswer(Calculation.calculate(calculationElements, getQuestion()));
        } catch (CalculationException e) {
            LogUtils.log(CalculationQuestionExpert.class, Level.WARN, "Calculation failure", e);
            setError(e);
        } catch (QuestionNotFoundException e) {
        }

    }

    private void setAnswer(double result) {
        // The previous calculation error is cleared first, so a successful result replaces an
        // earlier failure message.
        getQuestion().getAnswerProvider().setCalculationError(null);
        String answer;
        if (QuestionDataType.CURRENCY.isType(getQuestion())) {
            answer = NumberUtils.formatCurrencyNumber(result);
        }else if(QuestionDataType.INTEGER.isType(getQuestion())){
            // Integers are formatted with zero decimal places.
            answer = NumberUtils.formatDecimalNumber(result, 0, 0);
        }else if(QuestionDataType.DURATION.isType(getQuestion())){
            // The cast drops the fraction, so 90.7 is passed to the duration conversion as 90.
            answer = DurationUtils.convertToString(DurationUtils.getPrecision(getQuestion().getPrecision()),
                    (long)result);
        } else {
            // Other types use the question's own minimum and maximum decimal places.
            answer = NumberUtils.formatDecimalNumber(result,
                    getQuestion().getMinDecimalPlaces(),
                    getQuestion().getMaxDecimalPlaces());
        }
        getQuestion().setAnswer(answer, AnswerProvider.AnswerOrigin.EXPERT);
    }

    private void setError(Exception ex) {
        // The error message is stored before the empty answer is written, so any listener reacting
        // to the answer change can already read the error.
        getQuestion().getAnswerProvider().setCalculationError(ex.getMessage());
        getQuestion().setAnswer("", AnswerProvider.AnswerOrigin.EXPERT);
    }
}
