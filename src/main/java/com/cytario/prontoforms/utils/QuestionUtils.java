/*
 * Helpers for form questions. They convert between an answer's edited text and the value uploaded
 * for its data type, and map a question's picture quality to a localized preference value. They
 * also decide whether a validation exception fires for the current answer.
 * createValidationExceptionWrapper walks an exception's rules in order, using isAnswerInRange for
 * numeric rules and findMatchingOptionId for option rules. It wraps the first rule that matches,
 * together with the category index from the data record. Currency values travel as CurrencyAnswer
 * objects and are formatted back to text through NumberUtils.
 */
package com.cytario.prontoforms.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.api.models.datarecords.CurrencyAnswer;
import com.cytario.prontoforms.api.models.formdefinitions.Option;
import com.cytario.prontoforms.api.models.formdefinitions.Question;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationException;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationExceptionNumericRule;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationExceptionOptionRule;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationExceptionRule;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.ExclusiveChoiceAnswerProvider;
import com.cytario.prontoforms.form.MultipleChoiceAnswerProvider;
import com.cytario.prontoforms.ui.form.ValidationExceptionWrapper;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.slf4j.event.Level;

public class QuestionUtils {

    /**
     * These picture-quality values are compared ignoring case in getPhotoQuality.
     */
    private static final String VALUE_QUALITY_LOW_RES = "LowResolution";
    private static final String VALUE_QUALITY_PHOTO = "Photo";
    private static final String VALUE_QUALITY_SCREEN = "Screen";

    /**
     * Null or empty text gives null. Otherwise the value follows the data type: currency "2.5"
     * gives a CurrencyAnswer, integer "12" gives Long 12, decimal "3.5" gives Double 3.5, and any
     * other type keeps the string.
     */
    public static Object toUploadValue(final QuestionWrapper questionWrapper, final String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        try {
            if (QuestionDataType.CURRENCY.isType(questionWrapper)) {
               // The question's default currency becomes the answer's code, and the text is parsed
               // as a double.
               return toCurrencyAnswer(value, questionWrapper.getDefaultCurrency());
            } else if (QuestionDataType.INTEGER.isType(questionWrapper)) {
                // Integer text must not carry a fraction. "12.0" throws NumberFormatException
                // here, which is logged, and the method returns null.
                return Long.parseLong(value);
            } else if (QuestionDataType.DECIMAL.isType(questionWrapper)) {
                return Double.parseDouble(value);
            } else {
                return value;
            }
        } catch (final NumberFormatException e) {
            LogUtils.log(QuestionUtils.class, Level.INFO, "Failed to convert JSON answer dataType:  " + questionWrapper.getDataType(), e);
        } catch (final Exception e) {
            // Any other failure is logged the same way and also gives null.
            LogUtils.log(QuestionUtils.class, Level.INFO, "Failed to convert JSON answer dataType:  " + questionWrapper.getDataType(), e);
        }

        return null;
    }

    /**
     * Reverses toUploadValue. A null value, or one whose Java type does not fit the data type,
     * gives null.
     */
    public static String fromUploadValue(final QuestionWrapper questionWrapper, final Object value) {
        if (value == null) {
            return null;
        }

        try {
            if (QuestionDataType.CURRENCY.isType(questionWrapper)) {
                // A value that is not a CurrencyAnswer throws ClassCastException, which is caught
                // below.
                return fromCurrencyAnswer((CurrencyAnswer) value);
            } else if (QuestionDataType.DECIMAL.isType(questionWrapper)) {
                // The cast unboxes only a Double. BigDecimal removes trailing zeros without
                // scientific notation, so 2.50 gives "2.5" and 100.0 gives "100".
                return BigDecimal.valueOf((double)value).stripTrailingZeros().toPlainString();
            } else {
                // Integer, text and every other type use toString, so Long 12 gives "12".
                return value.toString();
            }
        } catch (final Exception e) {
            LogUtils.log(QuestionUtils.class, Level.INFO, "Failed to convert JSON answer dataType:  " + questionWrapper.getDataType(), e);
        }

        return null;
    }

    /**
     * True only for the "HoursMinutes" and "MinutesSeconds" data types; null gives false.
     */
    public static boolean isDoublePrecision(final String dataType) {
        return Objects.equals(dataType, "HoursMinutes") || Objects.equals(dataType, "MinutesSeconds");
    }

    /**
     * Returns null when the question sets no picture quality or a value that matches none of the
     * three constants.
     */
    public static String getPhotoQuality(final Context context, final Question question) {
        final String photoQuality = question.getControlConfiguration().getPictureQuality();
        if (photoQuality != null) {
            if (VALUE_QUALITY_PHOTO.equalsIgnoreCase(photoQuality)) {
                return context.getString(R.string.preferences_photo_quality_value_high);

            } else if (VALUE_QUALITY_SCREEN.equalsIgnoreCase(photoQuality)) {
                return context.getString(R.string.preferences_photo_quality_value_medium);

            } else if (VALUE_QUALITY_LOW_RES.equalsIgnoreCase(photoQuality)) {
                return context.getString(R.string.preferences_photo_quality_value_low);

            }
        }
        return null;
    }

    /**
     * Checks whether the wrapper has a triggered exception, and creates a wrapper with those settings
     * @param wrapper The question to check
     * @param exception The exception to check
     * @return An exception wrapper, or null if question answer does not trigger the exception
     */
    public static ValidationExceptionWrapper createValidationExceptionWrapper(final QuestionWrapper wrapper, final ValidationException exception) {
        // -1 means that no rule was triggered. optionId is set on each option-rule check, so it
        // ends up non-null only when an option rule is the one chosen.
        int triggeredRuleIndex = -1;
        String optionId = null;
        //Loop rules in definition order, and choose first rule that applies
        for (int i = 0; i < exception.getRules().size(); i++) {
            final ValidationExceptionRule rule = exception.getRules().get(i);
            if (rule instanceof ValidationExceptionNumericRule) {
                final ValidationExceptionNumericRule numericRule = (ValidationExceptionNumericRule) rule;
                // A null inclusive flag is treated as exclusive.
                if (isAnswerInRange(wrapper, numericRule.getMin(), numericRule.getMax(), numericRule.getInclusive() != null && numericRule.getInclusive())) {
                    triggeredRuleIndex = i;
                    break;
                }
            } else if (rule instanceof ValidationExceptionOptionRule) {
                optionId = findMatchingOptionId(wrapper, ((ValidationExceptionOptionRule) rule).getOptionIds());
                if (optionId != null) {
                    triggeredRuleIndex = i;
                    break;
                }
            }
        }

        // The category index comes from the data record by exception id and is stored with the
        // chosen rule's index.
        if (triggeredRuleIndex >= 0) {
            return new ValidationExceptionWrapper(
                    exception,
                    triggeredRuleIndex,
                    optionId,
                    wrapper.getDataRecordWrapper().getExceptionCategoryIndex(exception.getExceptionId()));
        }
        return null;
    }

    /**
     * Checks whether the current answers of the question is within defined range, either inclusively or exclusively
     */
    public static boolean isAnswerInRange(final QuestionWrapper wrapper, final String min, final String max, final boolean isInclusive) {
        // A missing bound is given the comparison result that passes in both modes: 1 for min and
        // -1 for max. For example, with min "10", max "20" and answer "20", the inclusive check
        // gives true and the exclusive check gives false. A non-numeric answer makes valueOf
        // throw, and this method does not catch it.
        final int minCompare;
        final int maxCompare;

        if (QuestionDataType.DECIMAL.isType(wrapper) || QuestionDataType.CURRENCY.isType(wrapper)) {
            // Currency answers are compared as doubles, the same as decimals.
            final Double value = Double.valueOf(wrapper.getAnswer());
            if (min == null) {
                minCompare = 1;
            } else {
                minCompare = value.compareTo(Double.valueOf(min));
            }
            if (max == null) {
                maxCompare = -1;
            } else {
                maxCompare = value.compareTo(Double.valueOf(max));
            }
        } else if (QuestionDataType.INTEGER.isType(wrapper)) {
            final Long value = Long.valueOf(wrapper.getAnswer());
            if (min == null) {
                minCompare = 1;
            } else {
                minCompare = value.compareTo(Long.valueOf(min));
            }
            if (max == null) {
                maxCompare = -1;
            } else {
                maxCompare = value.compareTo(Long.valueOf(max));
            }
        } else {
            // Only decimal, currency and integer questions can be checked against a numeric range.
            throw new IllegalStateException("Not supported data type for numeric comparison");
        }

        if (isInclusive) {
            return minCompare >= 0 && maxCompare <= 0;
        } else {
            return minCompare > 0 && maxCompare < 0;
        }
    }

    /**
     * Returns the selected option ID found in the selected values, matching one of the expected option IDs.
     * @return The found ID, else null
     */
    public static String findMatchingOptionId(final QuestionWrapper wrapper, final List<String> expectedOptionIds) {
        final List<Option> selectedOptions;
        // A multiselect question's provider is cast to MultipleChoiceAnswerProvider, and any other
        // question's to ExclusiveChoiceAnswerProvider.
        if (QuestionType.MULTISELECT.isType(wrapper.getType())) {
            selectedOptions = ((MultipleChoiceAnswerProvider) wrapper.getAnswerProvider()).getSelectedOptions();
        } else {
            final Option selected = ((ExclusiveChoiceAnswerProvider) wrapper.getAnswerProvider()).getSelectedOption();
            if (selected == null) {
                selectedOptions = Collections.emptyList();
            } else {
                selectedOptions = Collections.singletonList(selected);
            }
        }

        // The expected ids drive the outer loop, so the rule's order decides the result. For
        // example, with expected [A, B] and selected [B, A] the method returns A.
        if (!selectedOptions.isEmpty()) {
            for (final String expectedId : expectedOptionIds) {
                for (final Option selected : selectedOptions) {
                    if (Objects.equals(expectedId, selected.getIdentifier())) {
                        return expectedId;
                    }
                }
            }
        }
        return null;
    }

    public static CurrencyAnswer toCurrencyAnswer(final String value, final String countryCode) {
        // Bad text throws NumberFormatException, which toUploadValue catches and logs.
        return new CurrencyAnswer(countryCode, Double.parseDouble(value));
    }

    public static String fromCurrencyAnswer(final CurrencyAnswer answer) {
        // Only the numeric value is formatted, and the currency code does not change the text. For
        // example, 7 gives "7.00".
        return NumberUtils.formatCurrencyNumber(answer.getValue());
    }

}
