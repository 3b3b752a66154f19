/*
 * Models a form section whose questions are shown one after another, wrapping each QuestionItem of
 * the Section in a QuestionWrapper and keeping them both in display order and in an id lookup.
 * Construction also records whether any question carries a page skip and whether any visible
 * question is a geostamp. Most operations (clearing, date updates, dirty marking, validation,
 * error checks) fan out over the question list. Loading and serialising data records go through
 * the superclass first and then handle each question answer. getNextPageId and getNextQuestion let
 * callers step through questions and follow page skips chosen by exclusive-choice answers.
 */
package com.cytario.forms;

import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.formdefinitions.QuestionItem;
import com.cytario.prontoforms.api.models.formdefinitions.Section;
import com.cytario.prontoforms.form.AnswerProvider;
import com.cytario.prontoforms.form.ExclusiveChoiceAnswerProvider;
import com.cytario.prontoforms.form.ValidationError;
import com.cytario.prontoforms.ui.form.ValidationExceptionWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.jvm.functions.Function1;

public class FlowSectionWrapper extends SectionWrapper {

    public static final String TYPE = "Flow";

    /**
     * List order is the construction order and defines both navigation and the order of serialised
     * answers.
     */
    List<QuestionWrapper> mQuestions = new ArrayList<>();
    /**
     * Keyed by question id; if two questions share an id, the later one replaces the earlier in
     * this map but both stay in mQuestions.
     */
    private Map<String, QuestionWrapper> mQuestionLookup = new HashMap<>();
    private boolean containsSkip;

    public FlowSectionWrapper(PageWrapper parent, Section section, int order, AnswerProvider.AnswerOrigin answerOrigin) {
        super(parent, section, order);
        boolean containsCollapsible = false;
        for (QuestionItem questionItem : section.getQuestions()) {

            QuestionWrapper questionWrapper;
            // A question that reports a collapsible question causes only the immediately following
            // item to be wrapped as collapsible. The flag is then cleared, so for items A
            // (collapsible-containing), B and C, only B becomes a CollapsibleQuestionWrapper.
            if (containsCollapsible) {
                questionWrapper = new CollapsibleQuestionWrapper(this, questionItem, mQuestions.size(), answerOrigin);
                containsCollapsible = false;
            } else {
                questionWrapper = new QuestionWrapper(this, questionItem, mQuestions.size(), answerOrigin);
                containsCollapsible = questionWrapper.containsCollapsibleQuestion();
            }
            this.containsSkip = this.containsSkip || questionWrapper.containsPageSkip();
            mQuestions.add(questionWrapper);
            mQuestionLookup.put(questionWrapper.getId(), questionWrapper);
            // Hidden geostamp questions do not set containsGeoStamp.
            if (!questionWrapper.isHidden()) {
                containsGeoStamp = containsGeoStamp
                        || QuestionType.GEOSTAMP.isType(questionWrapper.getType());
            }
        }
    }

    public List<QuestionWrapper> getQuestions() {
        return mQuestions;
    }

    public boolean containsSkip() {
        return containsSkip;
    }

    @Override
    void addValidationExceptionWrappers() {
        for(QuestionWrapper question : mQuestions){
            ValidationExceptionWrapper validationExceptionWrapper = question.getValidationExceptionWrapper();
            if (validationExceptionWrapper != null) {
                this.addValidationExceptionWrapper(validationExceptionWrapper);
            }
        }
    }

    @Override
    void removeValidationExceptionWrappers() {
        for(QuestionWrapper question : mQuestions){
            ValidationExceptionWrapper validationExceptionWrapper = question.getValidationExceptionWrapper();
            if (validationExceptionWrapper != null) {
                this.removeValidationExceptionWrapper(validationExceptionWrapper);
            }
        }
    }

    @Override
    public void clearAnswers() {
        for (QuestionWrapper question : mQuestions) {
            // Controlled and read-only questions keep their answers.
            if (!question.isControlled() && !question.isReadonly()) {
                question.resetAnswer(null);
            }
        }
    }

    @Override
    public void updateDate(Date date) {
        for (QuestionWrapper question : mQuestions) {
            question.updateDate(date);
        }
    }


    @Override
    public QuestionWrapper getQuestion(String id) {
        return mQuestionLookup.get(id);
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

    /**
     * Scans in display order and returns the first non-null page-skip target of an
     * exclusive-choice answer, or null when no answer selects a skip.
     */
    public String getNextPageId() {
        for (QuestionWrapper questionWrapper : this.getQuestions()) {
            if (questionWrapper.getAnswerProvider() instanceof ExclusiveChoiceAnswerProvider) {
                ExclusiveChoiceAnswerProvider choiceAnswerProvider = (ExclusiveChoiceAnswerProvider) questionWrapper.getAnswerProvider();
                String targetPageId = choiceAnswerProvider.getPageSkipPageId();
                if (targetPageId != null) {
                    return targetPageId;
                }
            }
        }

        return null;
    }

    @Override
    public QuestionWrapper getNextQuestion(QuestionWrapper question){
        // The loop stops before the last index, so passing the last question (or one not in this
        // section) returns null. Questions are matched by id, not by identity.
        for (int i = 0; i < mQuestions.size() - 1; i++) {
            if (question.getId().equals(mQuestions.get(i).getId())) {
                return mQuestions.get(i + 1);
            }
        }
        return null;
    }

    @Override
    public void markWrappersDirty() {
        for (QuestionWrapper question : this.getQuestions()) {
            question.markWrappersDirty();
        }
    }

    @Override
    public boolean hasError() {
        // Section-level errors from the superclass take priority before each question's answer
        // provider is checked.
        if (super.hasError()) {
            return true;
        }
        for (QuestionWrapper question : this.getQuestions()) {
            if (question.getAnswerProvider().hasError()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean validate() {
        return Validator.validate(this, QuestionWrapper::validate);
    }

    @Override
    public boolean validateAndNotify() {
        return Validator.validate(this, QuestionWrapper::validateAndNotify);
    }

    @Override
    public void loadAnswers(com.cytario.prontoforms.api.models.datarecords.Section section) throws FormLoadException {
        // The superclass loads section-level data first; a null question list then means there is
        // nothing more to load.
        super.loadAnswers(section);
        List<QuestionAnswer> questions = section.getQuestions();
        if(questions == null){
            return;
        }

        for (QuestionAnswer question : questions) {
            // Answers are routed by question id through the lookup map.
            QuestionWrapper questionWrapper = getQuestion(question.getQuestionId());
            questionWrapper.loadAnswer(question);
        }
    }

    @Override
    com.cytario.prontoforms.api.models.datarecords.Section createDataRecordSection(DataRecordMetadata.DataRecordFormat format) {
        com.cytario.prontoforms.api.models.datarecords.Section sectionAnswer = super.createDataRecordSection(format);
        // A null section from the superclass means this section is not written to the record, so
        // question answers are skipped too.
        if (sectionAnswer == null){
            return null;
        }
        List<QuestionAnswer> questionAnswers = new ArrayList<>(mQuestions.size());
        sectionAnswer.setQuestions(questionAnswers);
        for (QuestionWrapper question : mQuestions) {
            questionAnswers.add(question.createDataRecordAnswer(format));
        }
        return sectionAnswer;
    }

    @Override
    public boolean hasRequiredQuestion(){
        for(QuestionWrapper question : mQuestions){
            // Hidden required questions do not count.
            if(question.isRequired() && !question.isHidden()){
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return String.format("[FlowSectionWrapper: %s, order: %s]", this.mSection.getName(), this.mOrder);
    }

    private static class Validator {
        /**
         * Runs the validation function on every question, hidden ones included, and never
         * short-circuits, so side effects such as notifications reach all questions. Hidden
         * questions are then left out of the result, which requires both no validation error and
         * no provider error.
         */
        private static boolean validate(FlowSectionWrapper wrapper, Function1<QuestionWrapper, ValidationError> validate) {
            boolean isValid = true;
            for (QuestionWrapper questionWrapper : wrapper.getQuestions()) {
                ValidationError validationError = validate.invoke(questionWrapper);
                if (questionWrapper.isHidden()) {
                    continue;
                }
                isValid &= validationError == null &&
                        !questionWrapper.getAnswerProvider().hasError();
            }
            return isValid;
        }
    }
}
