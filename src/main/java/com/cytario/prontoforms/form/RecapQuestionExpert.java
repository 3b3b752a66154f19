/*
 * Keeps this question's answer equal to a count of dependent questions whose current validation
 * exception belongs to one target exception category. The constructor accepts only the "Count"
 * recap type (case-insensitive) and registers as dependencies the questions in the given list that
 * declare an exception with the target id. Answer-change events, and later calls to add or remove
 * a dependency, each recount and write the total back as an expert answer.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.FormLoadException;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationException;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationExceptionCategory;
import com.cytario.prontoforms.ui.form.ValidationExceptionWrapper;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class RecapQuestionExpert extends BaseQuestionExpert {

    private static final String TYPE_COUNT = "Count";

    private String mTargetExceptionCategoryId;

    public RecapQuestionExpert(DataRecordWrapper dataRecord, QuestionWrapper question, List<QuestionWrapper> questions) throws FormLoadException {
        super(dataRecord, question);

        String type = question.getControlConfiguration().getRecapType();
        if (!TYPE_COUNT.equalsIgnoreCase(type)) {
            throw new FormLoadException(String.format("Wrong recap type '%s' for recap question '%s'"
                    , type, question.getLabel()));
        }

        // The same id is compared against the exception ids declared on questions and against the
        // identifier of the category a question is currently flagged with.
        this.mTargetExceptionCategoryId = question.getControlConfiguration().getTargetExceptionId();

        //iterate questions and find targetexception category id
        for (QuestionWrapper q : questions) {
            // A question that declares the target exception more than once is passed to
            // addQuestionDependency once per matching exception.
            for (ValidationException e : q.getQuestion().getExceptions()) {
                if (Objects.equals(e.getExceptionId(), mTargetExceptionCategoryId)) {
                    addQuestionDependency(q);
                }
            }
        }
    }

    @Override
    public void onQuestionEvent(QuestionEvent event) {
        // Events that do not change an answer leave the count as it is.
        if (!event.isAnswerChanged()) {
            return;
        }

        calculateRecap();
    }

    private void calculateRecap() {
        int res = 0;

        // Example: with three dependencies, one hidden, one with no exception wrapper and one
        // flagged in the target category, the answer becomes "1". When nothing matches, "0" is
        // written rather than an empty answer.
        for (QuestionWrapper qw : getDependencies()) {
            if (!qw.isHidden()) {
                if (qw.getValidationExceptionWrapper() != null) {
                    if (categoryMatches(qw.getValidationExceptionWrapper())) {
                        res++;
                    }
                }
            }
        }

        getQuestion().setAnswer(String.valueOf(res), AnswerProvider.AnswerOrigin.EXPERT);
    }

    private boolean categoryMatches(ValidationExceptionWrapper validationExceptionWrapper) {
        // The wrapper holds only a category index, which the data record turns into the category
        // whose identifier is compared.
        ValidationExceptionCategory vec = getQuestion().getDataRecordWrapper().getExceptionCategory(validationExceptionWrapper.getExceptionCategoryIndex());
        return Objects.equals(mTargetExceptionCategoryId, vec.getIdentifier());
    }


    /**
     * adds the question to dependencies if the question's exceptions contain the category we're interested in
     *
     * @param question     the question to check
     */
    public boolean addDependencyQuestion(QuestionWrapper question) {
        for (ValidationException e : question.getQuestion().getExceptions()) {
            if (Objects.equals(mTargetExceptionCategoryId, e.getExceptionId())) {
                //check if question is below the recap question, it should be ignored if that's the case
                if (getQuestion().compareTo(question) > 0) {
                    // The recount and true result happen only when add reports that the dependency
                    // collection changed. Otherwise the loop moves on to the next matching
                    // exception.
                    if (getDependencies().add(question)) {
                        calculateRecap();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void removeDependencyQuestion(QuestionWrapper question) {
        for (ValidationException e : question.getQuestion().getExceptions()) {
            if (Objects.equals(mTargetExceptionCategoryId, e.getExceptionId())) {
                boolean found = false;
                Iterator<QuestionWrapper> iter = getDependencies().iterator();
                while(iter.hasNext()) {
                    QuestionWrapper entry = iter.next();
                    // Entries are matched by path text rather than by instance, so a different
                    // wrapper for the same path is removed too, as is every entry with that path.
                    if (Objects.equals(entry.getPath().toString(), question.getPath().toString())) {
                        found = true;
                        iter.remove();
                    }
                }
                // The count is recomputed only when something was actually removed.
                if (found) {
                    calculateRecap();
                }
            }
        }

    }
}
