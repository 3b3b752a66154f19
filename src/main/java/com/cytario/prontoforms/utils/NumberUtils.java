/*
 * Formats numbers as plain US-style text, with no grouping separators and a dot as the decimal
 * point. Fraction digits are bounded either by the caller or by the US currency rules. The String
 * overloads strip the US grouping separator, parse with Double.parseDouble and hand off to the
 * double overloads. If parsing fails they log the error and return the input text unchanged. Each
 * call builds new format objects, so no state is shared between calls.
 */
package com.cytario.prontoforms.utils;

import com.cytario.prontoforms.common.utils.LogUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import org.slf4j.event.Level;

public final class NumberUtils {

    /**
     * The maximum number of fraction digits used when formatDecimalNumber is given a negative
     * maximum.
     */
    public static final int MAX_DECIMAL_PLACES = 13;

    public static String formatDecimalNumber(final String text, final int minDecimalPlaces, final int maxDecimalPlaces) {
        try {
            // Stripping the separator first lets "1,234.5" parse as 1234.5, because parseDouble
            // rejects commas.
            final double value = Double.parseDouble(scrubGroupingSeparator(text));
            return formatDecimalNumber(value, minDecimalPlaces, maxDecimalPlaces);

        } catch (final NumberFormatException e) {
            LogUtils.log(NumberUtils.class, Level.INFO, "Failed to set decimal place constraints", e);
        }
        // Reached only after a parse failure, so bad input such as "abc" comes back as "abc".
        return text;
    }

    public static String formatDecimalNumber(final double value, final int minDecimalPlaces, final int maxDecimalPlaces) {
        final DecimalFormat numberFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
        // With a minimum of 0, a whole value prints with no trailing point. For example, (3.0, 0,
        // 2) gives "3" and (3.456, 0, 2) gives "3.46".
        numberFormat.setDecimalSeparatorAlwaysShown(false);
        numberFormat.setGroupingUsed(false);
        numberFormat.setMinimumFractionDigits(minDecimalPlaces);
        // A negative maximum means no caller limit. For example, (1.0/3, 0, -1) gives
        // "0.3333333333333", which has 13 digits.
        numberFormat.setMaximumFractionDigits(maxDecimalPlaces < 0 ? MAX_DECIMAL_PLACES : maxDecimalPlaces);
        return numberFormat.format(value);
    }

    public static String formatCurrencyNumber(final String text) {
        try {
            final double value = Double.parseDouble(scrubGroupingSeparator(text));
            return formatCurrencyNumber(value);
        }catch (final NumberFormatException e) {
            LogUtils.log(NumberUtils.class, Level.INFO, "Failed to set decimal place constraints", e);
        }
        return text;
    }

    public static String formatCurrencyNumber(final double value) {
        final Locale usLocale = Locale.US;
        // The currency instance is used only for its fraction-digit bounds, which are 2 for US
        // dollars. The text comes from the plain decimal format, so 5 gives "5.00" and 1234.567
        // gives "1234.57".
        final NumberFormat decimalNumberFormat = NumberFormat.getInstance(usLocale);
        final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(usLocale);
        decimalNumberFormat.setGroupingUsed(false);
        decimalNumberFormat.setMinimumFractionDigits(currencyFormat.getMinimumFractionDigits());
        decimalNumberFormat.setMaximumFractionDigits(currencyFormat.getMaximumFractionDigits());
        // The result goes through scrubCurrencySymbol, which removes the US currency symbol text
        // from it.
        return scrubCurrencySymbol(decimalNumberFormat.format(value));
    }

    /**
     * Returns the US grouping separator, a comma, which is what scrubGroupingSeparator removes.
     */
    private static char getGroupingSeparator() {
        final DecimalFormat numberFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
        final DecimalFormatSymbols formatSymbols = numberFormat.getDecimalFormatSymbols();

        return formatSymbols.getGroupingSeparator();
    }

    /**
     * Returns the US decimal separator, a dot, which matches the text that the format methods
     * produce.
     */
    public static char getDecimalSeparator() {
        final DecimalFormat numberFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);

        final DecimalFormatSymbols formatSymbols = numberFormat.getDecimalFormatSymbols();

        return formatSymbols.getDecimalSeparator();
    }

    public static String scrubGroupingSeparator(final String value) {
        return StringUtil.scrubCharacter(value, getGroupingSeparator());
    }

    private static String scrubCurrencySymbol(final String value) {
        // Currency.getSymbol() is looked up for the default display locale, so the text removed
        // can differ by device, for example "$" or "US$".
        final Currency currency = Currency.getInstance(Locale.US);
        return StringUtil.scrubString(value, currency.getSymbol());
    }
}
