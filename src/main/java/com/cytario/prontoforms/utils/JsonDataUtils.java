/*
 * Turns a text answer into the JSON value for its question's type: currency through QuestionUtils,
 * integers as Long, decimals as Double, yes/no as Boolean, and anything else unchanged.
 */
package com.cytario.prontoforms.utils;

import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionWrapper;

public final class JsonDataUtils {

    public static Object convertToJSONAnswer(QuestionWrapper question, String answer) throws NumberFormatException {
        if (QuestionDataType.CURRENCY.isType(question)) {
            return QuestionUtils.toCurrencyAnswer(answer, question.getDefaultCurrency());
        } else if (QuestionDataType.INTEGER.isType(question)) {
            // Commas are stripped first, so "1,234" parses to 1234. A null answer reaches the
            // parser and throws.
            return Long.parseLong(answer != null ? answer.replace(",", "") : null);
        } else if (QuestionDataType.DECIMAL.isType(question)) {
            return Double.parseDouble(answer != null ? answer.replace(",", "") : null);
        } else if (QuestionDataType.YESNO.isType(question)) {
            // Only "1" or "true", in any case, give true. Null gives false.
            return answer != null && ("1".equalsIgnoreCase(answer) || "true".equalsIgnoreCase(answer));
        } else {
            return answer;
        }
    }
}
