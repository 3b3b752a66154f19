/*
 * Evaluates an equality or inequality condition between a question's answer and the value from
 * getCompareValue, which may come from another question. validate runs at load time and rejects a
 * compared question whose data type cannot be paired with this question's type. check runs later
 * and compares the two values in the way the question's data type calls for. The positive flag
 * then decides whether equality or its negation makes the condition true. Multi-select answers are
 * compared as unordered sets of newline-separated values.
 */
package com.cytario.prontoforms.form;

import android.text.TextUtils;

import com.cytario.forms.FormLoadException;
import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;

import java.util.Arrays;

class EqualityChecker extends OperatorChecker {

    /**
     * True makes check report equality ("=="); false makes it report inequality ("!=").
     */
    private final boolean mPositiveCheck;

    public EqualityChecker(QuestionWrapper question, boolean positiveCheck) {
        super(question);
        mPositiveCheck = positiveCheck;
    }

    @Override
    protected String getOperatorString() {
        return mPositiveCheck ? "==" : "!=";
    }

    @Override
    public void validate() throws FormLoadException {
        // Base validation runs first. Type pairing is checked only when a compare question is set,
        // so a comparison against a fixed value skips these rules.
        super.validate();
        if (mCompareQuestion != null) {
            QuestionDataType qType = QuestionDataType.fromValue(mQuestion.getDataType());
            QuestionDataType cqType = QuestionDataType.fromValue(mCompareQuestion.getDataType());
            // Numeric and duration types can be compared with each other, so a duration question
            // may be compared with a numeric question.
            if (qType.isNumeric() || qType == QuestionDataType.DURATION) {
                if (!cqType.isNumeric() && cqType != QuestionDataType.DURATION) {
                    throw new FormLoadException(getIncomparableDataTypesString());
                }
                // Two currency questions must also share a currency, which assertCurrenciesMatch
                // enforces.
                if (qType == QuestionDataType.CURRENCY && cqType == QuestionDataType.CURRENCY) {
                    assertCurrenciesMatch();
                }
            } else if (qType == QuestionDataType.TEXT) {
                if (!cqType.isText()) {
                    throw new FormLoadException(getIncomparableDataTypesString());
                }
            } else if (qType == QuestionDataType.URL) {
                // URL, email and phone questions accept a compare question of their own type or of
                // plain TEXT.
                if (!(cqType == QuestionDataType.URL || cqType == QuestionDataType.TEXT)) {
                    throw new FormLoadException(getIncomparableDataTypesString());
                }
            } else if (qType == QuestionDataType.EMAIL) {
                if (!(cqType == QuestionDataType.EMAIL || cqType == QuestionDataType.TEXT)) {
                    throw new FormLoadException(getIncomparableDataTypesString());
                }
            } else if (qType == QuestionDataType.PHONE) {
                if (!(cqType == QuestionDataType.PHONE || cqType == QuestionDataType.TEXT)) {
                    throw new FormLoadException(getIncomparableDataTypesString());
                }
            } else {
                // Every other data type needs exactly the same type on both sides.
                if (qType != cqType) {
                    throw new FormLoadException(getIncomparableDataTypesString());
                }
            }
        }
    }

    @Override
    protected boolean isDataTypeSupported(QuestionDataType dataType) {
        return dataType.isNumeric() || dataType.isDateTime()
                || dataType == QuestionDataType.DURATION
                || dataType.isText() || dataType == QuestionDataType.YESNO;
    }

    @Override
    public boolean check() {
        // The base check's return value is not used here.
        super.check();
        // A missing compatible answer on either side throws IncompleteQuestionException instead of
        // returning false.
        if (mQuestion.hasCompatibleAnswer()
                && (mCompareQuestion == null || mCompareQuestion.hasCompatibleAnswer())) {

            String answer = mQuestion.getAnswer();
            String compareTo = getCompareValue();
            boolean equalityCheck;
            if (answer != null && compareTo != null) {
                // Multi-select questions are compared as value sets before their data type is
                // considered.
                if (QuestionType.isMultiSelect(mQuestion.getType())) {
                    equalityCheck = checkMultiValue(answer, compareTo);
                } else {
                    QuestionDataType dataType = QuestionDataType.fromValue(mQuestion.getDataType());
                    if (dataType.isNumeric()) {
                        equalityCheck = compareNumeric(answer, compareTo) == 0;
                    } else if (dataType.isDateTime()) {
                        equalityCheck = compareDateTime(answer, compareTo) == 0;
                    } else if (dataType == QuestionDataType.DURATION) {
                        equalityCheck = compareDuration(answer, compareTo) == 0;
                    } else if (dataType == QuestionDataType.YESNO) {
                        // Only "true" or "1" counts as yes. Any other answer is matched only
                        // against "false" or "0", so answer "1" equals compareTo "TRUE" and answer
                        // "0" equals compareTo "false".
                        equalityCheck = "true".equalsIgnoreCase(answer) || "1".equalsIgnoreCase(answer)
                                ? "true".equalsIgnoreCase(compareTo) || "1".equalsIgnoreCase(compareTo)
                                : "false".equalsIgnoreCase(compareTo) || "0".equalsIgnoreCase(compareTo);
                    } else if (dataType.isText()) {
                        // Text compares without regard to case, so "Abc" equals "aBC".
                        equalityCheck = answer.equalsIgnoreCase(compareTo);
                    } else {
                        throw new IllegalStateException("Illegal data type: " + dataType);
                    }
                }
            } else {
                // Two nulls count as equal. One null value against a non-null value is unequal.
                equalityCheck = (answer == null && compareTo == null);
            }

            // Example: with "!=" (mPositiveCheck false) and equal values, this returns false.
            return mPositiveCheck == equalityCheck;
        } else {
            throw new IncompleteQuestionException();
        }
    }

    /**
     * Both sides are split on newlines and sorted, so order does not matter but duplicates do:
     * "b\na" equals "a\nb", but "a\na" does not equal "a". A single-select compare question
     * supplies its whole value as one element, so a match needs exactly that one value.
     */
    private boolean checkMultiValue(String answer, String compareTo) {
        String[] answerValues = TextUtils.split(answer, "\n");
        String[] compareToValues;
        if (mCompareQuestion == null || QuestionType.isMultiSelect(mCompareQuestion.getType())) {
            compareToValues = TextUtils.split(compareTo, "\n");
        } else {
            compareToValues = new String[]{compareTo};
        }
        Arrays.sort(answerValues);
        Arrays.sort(compareToValues);
        return Arrays.equals(answerValues, compareToValues);
    }
}
