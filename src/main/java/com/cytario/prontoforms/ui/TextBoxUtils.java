/*
 * Turns a form question into Android keyboard settings and trims numeric text after each edit.
 * getInputTypeFilter picks the input-type bits and any input filters for a field. The choice is
 * made in order: read-only first, then an explicit input-type string, then the question's data
 * type. restrictInput is the other half of the work. It cuts an Editable back in place when an
 * integer, decimal or currency entry grows past its length or decimal-place limits, and the
 * controlled flag decides which limits apply.
 */
package com.cytario.prontoforms.ui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Pair;

import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.utils.NumberUtils;
import com.cytario.prontoforms.utils.ValidationUtils;

public final class TextBoxUtils {
    private TextBoxUtils() {
    }

    /**
     * Read-only questions always get multi-line text, whatever their type. A declared input-type
     * string comes next and beats the data type. Only the data-type path can return a non-empty
     * filter array.
     */
    public static Pair<Integer, InputFilter[]> getInputTypeFilter(QuestionWrapper thisQuestion) {
        final int result;
        final InputFilter[] filters = new InputFilter[0];
        if (thisQuestion.isReadonly()) {
            result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        } else if (thisQuestion.hasInputType()) {
            result = getInputType(thisQuestion);
        } else {
            return getInputTypeFilters(thisQuestion);
        }
        return new Pair<>(result, filters);
    }

    /**
     * Reached only after hasInputType is true. The string is matched ignoring case, so "Numeric"
     * and "NUMERIC" both give signed numbers, and any unrecognised value falls back to plain text.
     */
    private static int getInputType(QuestionWrapper thisQuestion) {
        final String inputType = thisQuestion.getInputType();
        if (inputType.equalsIgnoreCase("numeric")) {
            return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
        } else if (inputType.equalsIgnoreCase("realnumeric")) {
            return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        } else if (inputType.equalsIgnoreCase("email")) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        } else if (inputType.equalsIgnoreCase("url")) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        } else if (inputType.equalsIgnoreCase("phone")) {
            return InputType.TYPE_CLASS_PHONE;
        } else {
            return InputType.TYPE_CLASS_TEXT;
        }
    }

    /**
     * Currency gets the same signed-decimal keyboard as decimal but no length filter. Its limit is
     * applied later by restrictInput, with two decimal places.
     */
    private static Pair<Integer, InputFilter[]> getInputTypeFilters(QuestionWrapper thisQuestion) {
        int inputType;
        InputFilter[] filters = new InputFilter[0];
        if (QuestionDataType.DECIMAL.isType(thisQuestion)) {
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            if (!thisQuestion.isControlled()) {
                // Only uncontrolled decimal questions are capped at 16 characters at input time.
                // Controlled ones are limited only by maxDecimalPlaceBlock.
                filters = new InputFilter[1];
                filters[0] = new InputFilter.LengthFilter(16);
            }
        } else if (QuestionDataType.INTEGER.isType(thisQuestion)) {
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
        } else if (QuestionDataType.CURRENCY.isType(thisQuestion)) {
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        } else if (QuestionDataType.PHONE.isType(thisQuestion)) {
            inputType = InputType.TYPE_CLASS_PHONE;
        } else if (QuestionDataType.EMAIL.isType(thisQuestion)) {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        } else if (QuestionDataType.URL.isType(thisQuestion)) {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        } else {
            inputType = InputType.TYPE_CLASS_TEXT;
        }
        return new Pair<>(inputType, filters);
    }

    /**
     * Edits the Editable in place and does nothing for a null question. The integer check and the
     * decimal/currency check are independent ifs. Decimal uses the question's own maximum places,
     * where a negative value means 12, and currency is fixed at 2.
     */
    public static void restrictInput(QuestionWrapper thisQuestion, Editable s) {
        if (thisQuestion != null) {
            if (QuestionDataType.INTEGER.isType(thisQuestion)) {
                maxLongBlock(thisQuestion.isControlled(), s);
            }
            if (QuestionDataType.DECIMAL.isType(thisQuestion)) {
                maxDecimalPlaceBlock(thisQuestion.isControlled(), s, thisQuestion.getMaxDecimalPlaces());
            } else if (QuestionDataType.CURRENCY.isType(thisQuestion)) {
                maxDecimalPlaceBlock(thisQuestion.isControlled(), s, 2);
            }
        }
    }

    /**
     * Restrict to a total of 12 decimal or currency digits. If the attribute
     * prontoforms.questions.decimalplaces is set to the decimal point value
     * then restrict entry to the attribute value.
     */
    private static void maxDecimalPlaceBlock(boolean question, Editable s, int decPlaces) {
        int maxDigits = 12;
        String strNum = s.toString();
        // Uses the last occurrence of the separator that NumberUtils reports, so only the final
        // separator in the text marks where the fraction begins.
        int pos = strNum.lastIndexOf(NumberUtils.getDecimalSeparator());
        if (pos > -1) {
            // A separator at index 15 is deleted together with everything after it. For example
            // "123456789012345.6" becomes "123456789012345".
            if (pos == 15) {
                s.delete(15, strNum.length()); //if only one character between pos (conversion character) and 16 total, delete remainder
            } else {
                // Example for currency: decPlaces 2 gives maxPlaces 3. For "12.345", pos is 2 and
                // 6 - 2 = 4 > 3, so delete(5, 6) leaves "12.34".
                final int maxPlaces = ((decPlaces < 0) ? maxDigits : decPlaces) + 1; //+ 1 to include the decimal separator
                if ((strNum.length() - pos) > maxPlaces) {
                    s.delete(pos + maxPlaces, strNum.length());  //delete more than xx decimal places ( 2 for currency)
                }
            }

        } else { //no cent point yet
            // With no separator, only uncontrolled entries are cut back to 15 characters.
            // Controlled entries are left as typed.
            if (!question) {  //only available for questions (not controlled)
                if (strNum.length() > 15) {
                    s.delete(15, strNum.length());  //restrict to 15 places max
                }
            }
        }
    }

    /**
     * The parameter named question carries the question's isControlled flag, so only uncontrolled
     * entries are trimmed. Grouping separators are stripped before the long check, so "1,234" is
     * tested as "1234".
     */
    private static void maxLongBlock(boolean question, Editable s) {
        String strNum = s.toString();
        String sub = NumberUtils.scrubGroupingSeparator(strNum);
        if (!question) {
            // Trimming happens only once the text no longer parses as a long. The cut index is 19
            // characters, or 20 when a leading minus takes one position. For example, 20 digits
            // with no sign become their first 19.
            if ((strNum.length() > 0) && (!ValidationUtils.isLong(sub))) {  //if current is not valid number (e.g. overflow a negative result for -9223372036854775808 result in "-"
                final int maxPlacesLong;
                if (strNum.charAt(0) == '-') {
                    maxPlacesLong = 20;
                } else {
                    maxPlacesLong = 19;
                }
                if (strNum.length() > maxPlacesLong) {
                    // Equal lengths mean the text held no grouping separators, so the fixed index
                    // counts digits only. With separators present, nothing is deleted.
                    if (strNum.length() == sub.length()) //to prevent deleting group seppator
                        s.delete(maxPlacesLong, strNum.length());
                }
            }
        }
    }

}
