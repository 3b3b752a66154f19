package com.cytario.prontoforms.ui.form;

import com.cytario.prontoforms.api.models.datarecords.AnswersMetadataException;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationException;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationExceptionCategory;

import java.util.List;
import java.util.Objects;

/**
 * A validation exception whose rule an answer met: the exception, the index of the rule that
 * passed, the matching option (option rules) and the index of its category in the form's category
 * list. A lower category index sorts first and has the higher priority.
 */
public class ValidationExceptionWrapper implements Comparable<ValidationExceptionWrapper> {

    private final ValidationException mException;
    private final int mPassedRuleIndex;
    private final String mOptionId;
    private final int mExceptionCategoryIndex;

    public ValidationExceptionWrapper(ValidationException exception, int passedRuleIndex, String optionId, int exceptionCategoryIndex) {
        mException = exception;
        mPassedRuleIndex = passedRuleIndex;
        mOptionId = optionId;
        mExceptionCategoryIndex = exceptionCategoryIndex;
    }

    /**
     * Rebuilds the wrapper saved in an answer's metadata; null when the question or form no longer
     * has that exception, rule or category.
     */
    public static ValidationExceptionWrapper create(AnswersMetadataException metadata,
                                                    List<ValidationException> exceptions,
                                                    List<ValidationExceptionCategory> categories) {
        // Without a saved rule index there is nothing to rebuild.
        if (metadata == null || metadata.getRuleIndex() == null) {
            return null;
        }
        for (ValidationException exception : exceptions) {
            // The first exception whose identifier matches is used.
            if (Objects.equals(exception.getIdentifier(), metadata.getQuestionExceptionId())) {
                int ruleIndex = metadata.getRuleIndex();
                // A saved index outside the exception's current rules gives null, not a wrapper
                // pointing past the list.
                if (ruleIndex < 0 || ruleIndex >= exception.getRules().size()) {
                    return null;
                }
                // The position in categories becomes the sort key, so list order sets priority.
                for (int i = 0; i < categories.size(); i++) {
                    if (Objects.equals(categories.get(i).getIdentifier(), exception.getExceptionId())) {
                        // Rebuilt wrappers always have a null option id.
                        return new ValidationExceptionWrapper(exception, ruleIndex, null, i);
                    }
                }
                // The exception matched but its category is gone. The result is null, and no other
                // exception is tried.
                return null;
            }
        }
        return null;
    }

    public ValidationException getException() {
        return mException;
    }

    public int getPassedRuleIndex() {
        return mPassedRuleIndex;
    }

    public String getOptionId() {
        return mOptionId;
    }

    public int getExceptionCategoryIndex() {
        return mExceptionCategoryIndex;
    }

    @Override
    public int compareTo(ValidationExceptionWrapper other) {
        // Orders by category index only, so index 0 sorts before 2. Wrappers in one category
        // compare as 0 even when equals is false, so sorted sets and maps treat them as one.
        return Integer.compare(mExceptionCategoryIndex, other.mExceptionCategoryIndex);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ValidationExceptionWrapper)) return false;
        ValidationExceptionWrapper that = (ValidationExceptionWrapper) o;
        // All four fields take part, the same ones hashCode uses.
        return mPassedRuleIndex == that.mPassedRuleIndex
                && mExceptionCategoryIndex == that.mExceptionCategoryIndex
                && Objects.equals(mException, that.mException)
                && Objects.equals(mOptionId, that.mOptionId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mException, mPassedRuleIndex, mOptionId, mExceptionCategoryIndex);
    }
}
