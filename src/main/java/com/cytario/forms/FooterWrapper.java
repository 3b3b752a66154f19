/*
 * Manages the questions of a section footer, whose answers are computed from other questions
 * rather than typed in. Each question starts with a formatted zero answer. updateAnswers later
 * recomputes aggregation questions from answers that the subclass supplies through
 * getAggregationQuestionAnswers, and calculation questions from their calculation elements.
 * Results are stored with EXPERT origin after formatting by the question's data type. The wrapper
 * also handles loading, clearing, serialising, validating and date updates by iterating over its
 * questions.
 */
package com.cytario.forms;

import com.cytario.prontoforms.api.models.datarecords.CurrencyAnswer;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.formdefinitions.ControlConfiguration;
import com.cytario.prontoforms.api.models.formdefinitions.Footer;
import com.cytario.prontoforms.api.models.formdefinitions.QuestionItem;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.AnswerProvider;
import com.cytario.prontoforms.form.ValidationError;
import com.cytario.prontoforms.math.Aggregation;
import com.cytario.prontoforms.math.AggregationFactory;
import com.cytario.prontoforms.math.Calculation;
import com.cytario.prontoforms.ui.form.FormPath;
import com.cytario.prontoforms.utils.DurationUtils;
import com.cytario.prontoforms.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.functions.Function1;

import org.slf4j.event.Level;

public abstract class FooterWrapper<SW extends SectionWrapper> extends AbstractWrapper<SW> {

    private List<QuestionWrapper> mQuestions = new ArrayList<>();

    public FooterWrapper(SW parent, Footer footer, int order, AnswerProvider.AnswerOrigin answerOrigin) {
        super(parent, order);
        for (QuestionItem questionItem : footer.getQuestions()) {
            QuestionWrapper questionWrapper = new QuestionWrapper(this, questionItem, mQuestions.size(), answerOrigin);
            // Every footer question starts with a formatted zero answer, for example a currency or
            // integer zero, before any data is loaded.
            String valueString = formatFooterAnswer(questionWrapper, 0);
            questionWrapper.setAnswer(valueString, answerOrigin);
            mQuestions.add(questionWrapper);
        }
    }

    @Override
    public FormPath getPath() {
        // The footer path extends the parent section's path, so it moves with the section.
        return this.mParent.getPath().builder().footer().build();
    }

    public List<QuestionWrapper> getQuestions() {
        return mQuestions;
    }

    @Override
    public QuestionWrapper getQuestion(String id) {
        // Linear search in construction order; the first question with a matching id wins.
        for (QuestionWrapper question : mQuestions) {
            if (Objects.equals(id, question.getId())) {
                return question;
            }
        }
        return null;
    }

    @Override
    public QuestionWrapper getQuestionByLabel(String label) {
        for (QuestionWrapper questionWrapper : mQuestions) {
            if (Objects.equals(label, questionWrapper.getLabel())) {
                return questionWrapper;
            }
        }
        return null;
    }


    @Override
    public boolean hasRequiredQuestion(){
        for(QuestionWrapper question : this.mQuestions){
            if(question.isRequired() && !question.isHidden()){
                return true;
            }
        }
        return false;
    }

    public void loadAnswers(com.cytario.prontoforms.api.models.datarecords.Footer footerAnswer) throws FormLoadException {
        for (QuestionAnswer answer : footerAnswer.getQuestions()) {
            QuestionWrapper question = getQuestion(answer.getQuestionId());
            // Listeners are notified after each load so dependent views refresh; an id not in this
            // footer gives null here.
            question.loadAnswer(answer);
            question.notifyListeners();
        }
    }

    public void clearAnswers() {
        for (QuestionWrapper question : mQuestions) {
            if (!question.isControlled() && !question.isReadonly()) {
                question.resetAnswer(null);
            }
        }
    }

    com.cytario.prontoforms.api.models.datarecords.Footer createDataRecordFooter(DataRecordMetadata.DataRecordFormat format) {
        com.cytario.prontoforms.api.models.datarecords.Footer footerAnswer = new com.cytario.prontoforms.api.models.datarecords.Footer(new ArrayList<>());
        for (QuestionWrapper question : mQuestions) {
            QuestionAnswer dataRecordAnswer = question.createDataRecordAnswer(format);
            footerAnswer.getQuestions().add(dataRecordAnswer);
        }
        return footerAnswer;
    }


    public void updateDate(Date date) {
        for (QuestionWrapper question : mQuestions) {
            question.updateDate(date);
        }
    }

    /**
     * Only aggregation and calculation questions are recomputed; footer questions with any other
     * control type keep their current answers.
     */
    public void updateAnswers() {
        for (QuestionWrapper question : mQuestions) {
            ControlConfiguration config = question.getControlConfiguration();
            String configType = config.getType();
            String targetQuestionId = config.getTargetQuestionId();
            if (QuestionType.AGGREGATION.isType(configType)) {
                setAggregationAnswer(question, this.getAggregationQuestionAnswers(targetQuestionId));
            }
            else if (QuestionType.CALCULATION.isType(configType)) {
                setCalculationAnswer(question);
            }
        }
    }

    public boolean validate() {
        return Validator.validate(this, QuestionWrapper::validate);
    }

    public boolean validateAndNotify() {
        return Validator.validate(this, QuestionWrapper::validateAndNotify);
    }

    public boolean hasError(){
        for(QuestionWrapper question : this.getQuestions()){
            if(question.getAnswerProvider().hasError()){
                return true;
            }
        }
        return false;
    }

    @Override
    public void markWrappersDirty(){
        for(QuestionWrapper question : this.mQuestions){
            question.markWrappersDirty();
        }
    }

    abstract List<QuestionAnswer> getAggregationQuestionAnswers(String targetQuestionId);

    private void setAggregationAnswer(QuestionWrapper question, List<QuestionAnswer> questionAnswers) {
        String aggregationType = question.getControlConfiguration().getAggregationType();
        Aggregation aggregation = AggregationFactory.create(aggregationType);
        // An unknown aggregation type is logged and the question's previous answer is left in
        // place.
        if (aggregation == null) {
            LogUtils.log(FooterWrapper.class, Level.WARN,
                    String.format("Invalid aggregation type: %s", aggregationType));
            return;
        }

        for (QuestionAnswer existingAnswer : questionAnswers) {
            try {
                // Currency answers contribute their value, duration answers are read as Long, and
                // anything else is parsed from its string form. A failure stops the remaining
                // values of that one answer only; values already aggregated still count.
                for (Object object : existingAnswer.getAnswers()) {
                    if (object instanceof CurrencyAnswer) {
                        aggregation.aggregate(((CurrencyAnswer) object).getValue());
                    }
                    else if(QuestionDataType.DURATION.isType(existingAnswer.getQuestionDataType())){
                        aggregation.aggregate(((Long)object).longValue());
                    }
                    else {
                        aggregation.aggregate(Double.parseDouble(object.toString()));
                    }
                }
            } catch (Exception e) {
                LogUtils.log(FooterWrapper.class, Level.ERROR, "Unable to read an answer", e);
            }
        }

        double aggregatedValue = aggregation.getFinalValue();
        // A NaN result, which empty input can give, is stored as zero rather than "NaN".
        if (Double.isNaN(aggregatedValue)) {
            aggregatedValue = 0;
        }

        LogUtils.log(FooterWrapper.class, Level.INFO, "Setting footer aggregated answer");
        question.setAnswer(formatFooterAnswer(question, aggregatedValue), AnswerProvider.AnswerOrigin.EXPERT);
    }

    private static void setCalculationAnswer(QuestionWrapper question) {
        double value;
        try {
            // Any calculation failure is logged and the answer becomes zero, so the footer always
            // receives a value.
            value = Calculation.calculate(question.getControlConfiguration().getCalculationElements(), question);
        } catch (Exception e) {
            LogUtils.log(FooterWrapper.class, Level.ERROR, "Unable to calculate answer", e);
            value = 0;
        }

        LogUtils.log(FooterWrapper.class, Level.INFO, "Setting footer calculated answer");
        question.setAnswer(formatFooterAnswer(question, value), AnswerProvider.AnswerOrigin.EXPERT);
    }

    private static String formatFooterAnswer(QuestionWrapper question, double value) {
        if (QuestionDataType.INTEGER.isType(question)) {
            // Integer questions are formatted with zero decimal places; decimal questions use the
            // question's own minimum and maximum places.
            return NumberUtils.formatDecimalNumber(value, 0, 0);
        } else if (QuestionDataType.DECIMAL.isType(question)) {
            return NumberUtils.formatDecimalNumber(value, question.getMinDecimalPlaces(), question.getMaxDecimalPlaces());
        } else if (QuestionDataType.CURRENCY.isType(question)) {
            return NumberUtils.formatCurrencyNumber(value);
        }
        else if(QuestionDataType.DURATION.isType(question)){
            // The double is cast to long, which truncates: 90.7 becomes 90 before being formatted
            // at the question's precision.
            return DurationUtils.convertToString(DurationUtils.getPrecision(question.getPrecision()), (long)value);
        }

        // Other data types fall back to Java's default double text, so 3.5 becomes "3.5" and 0
        // becomes "0.0".
        return String.valueOf(value);
    }

    private static class Validator {
        /**
         * Unlike the flow section validator, this one counts hidden questions and ignores
         * answer-provider errors. Every question is still validated, with no short-circuit, so all
         * of them receive the call.
         */
        private static <T extends SectionWrapper> boolean validate(FooterWrapper<T> wrapper, Function1<QuestionWrapper, ValidationError> validateFunction) {
            boolean isValid = true;
            for (QuestionWrapper questionWrapper : wrapper.getQuestions()) {
                ValidationError validationError = validateFunction.invoke(questionWrapper);
                isValid &= validationError == null;
            }
            return isValid;
        }
    }
}
