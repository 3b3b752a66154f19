package com.cytario.prontoforms.form;

import com.cytario.forms.FormLoadException;
import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionWrapper;

/**
 * Checks the question's answer for inequality (&lt; (less), &le; (less or equals), &gt;,
 * &ge;) with the compare value or the compare question's answer
 * using {@link Operator}:
 * <dl>
 * <dt>{@link Operator#LESS_THAN}</dt>
 * <dd>'&lt;' (less)</dd>
 * <dt>{@link Operator#LESS_THAN_OR_EQUAL_TO}</dt>
 * <dd>'&le;' (less or equals)</dd>
 * <dt>{@link Operator#GREATER_THAN}</dt>
 * <dd>'&gt;' (greater)</dd>
 * <dt>{@link Operator#GREATER_THAN_OR_EQUAL_TO}</dt>
 * <dd>'&ge;' (greater or equals)</dd>
 * </dl>
 * Supports only question's answers of {@linkplain QuestionDataType#isNumeric() numeric},
 * {@linkplain QuestionDataType#isDateTime() date or time} and {@linkplain QuestionDataType#DURATION duration} data types.
 * <p/>
 * NOTES:<br>
 * 1. Does not accept incomparable data types of question and compare question.<br>
 * 2. Currency questions compared to each other must have the same currency.
 */
class InequalityChecker extends OperatorChecker {

    private final Operator mOperator;

    InequalityChecker(QuestionWrapper question, Operator operator) {
        super(question);

        mOperator = operator;
    }

    @Override
    protected String getOperatorString() {
        switch (mOperator) {
            case LESS_THAN:
                return "<";
            case LESS_THAN_OR_EQUAL_TO:
                return "<=";
            case GREATER_THAN:
                return ">";
            case GREATER_THAN_OR_EQUAL_TO:
                return ">=";
            default:
                return mOperator.name();
        }
    }

    @Override
    public void validate() throws FormLoadException {
        super.validate();

        if (mCompareQuestion != null) {
            final QuestionDataType questionDataType = QuestionDataType.fromValue(mQuestion.getDataType());
            final QuestionDataType compareQuestionDataType = QuestionDataType.fromValue(mCompareQuestion.getDataType());
            // Numeric types and duration are comparable with one another; any other type must
            // match the compare question's type exactly.
            final boolean questionIsNumericOrDuration = questionDataType.isNumeric()
                    || questionDataType == QuestionDataType.DURATION;
            final boolean compareQuestionIsNumericOrDuration = compareQuestionDataType.isNumeric()
                    || compareQuestionDataType == QuestionDataType.DURATION;
            if (questionIsNumericOrDuration) {
                if (!compareQuestionIsNumericOrDuration) {
                    throw new FormLoadException(getIncomparableDataTypesString());
                }
                // Two currency questions must share a currency; a currency against a plain number
                // is not checked.
                if (questionDataType == QuestionDataType.CURRENCY
                        && compareQuestionDataType == QuestionDataType.CURRENCY) {
                    assertCurrenciesMatch();
                }
            } else if (questionDataType != compareQuestionDataType) {
                throw new FormLoadException(getIncomparableDataTypesString());
            }
        }
    }

    @Override
    protected boolean isDataTypeSupported(QuestionDataType dataType) {
        return dataType.isNumeric() || dataType.isDateTime() ||
                dataType == QuestionDataType.DURATION;
    }

    @Override
    public boolean check() {
        super.check();
        // An absent or incompatible answer on either side throws instead of returning false.
        if (!mQuestion.hasCompatibleAnswer()
                || mCompareQuestion != null && !mCompareQuestion.hasCompatibleAnswer()) {
            throw new IncompleteQuestionException();
        }

        final String answer = mQuestion.getAnswer();
        final String compareValue = getCompareValue();
        int comparison;
        final QuestionDataType dataType =
                QuestionDataType.fromValue(mQuestion.getDataType());
        // The comparison method is chosen by the question's own type; validate has made sure the
        // compare value fits it.
        if (dataType.isNumeric()) {
            comparison = compareNumeric(answer, compareValue);
        } else if (dataType.isDateTime()) {
            comparison = compareDateTime(answer, compareValue);
        } else if (dataType == QuestionDataType.DURATION) {
            comparison = compareDuration(answer, compareValue);
        } else {
            throw new IllegalStateException("Illegal data type: " + dataType);
        }

        switch (mOperator) {
            case LESS_THAN:
                return comparison < 0;
            case LESS_THAN_OR_EQUAL_TO:
                return comparison <= 0;
            case GREATER_THAN:
                return comparison > 0;
            case GREATER_THAN_OR_EQUAL_TO:
                return comparison >= 0;
            default:
                throw new IllegalStateException("Wrong operator for InequalityChecker: " + mOperator);
        }
    }
}
