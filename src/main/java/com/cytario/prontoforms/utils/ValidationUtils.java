package com.cytario.prontoforms.utils;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Checks of typed answers. Null or empty text is never valid.
 */
public final class ValidationUtils {

    /**
     * No plus sign and no spaces; "-12" matches, "+12" does not.
     */
    private static final Pattern ALL_NUMERIC = Pattern.compile("-?\\d+");
    /**
     * Accepts "5.", ".5" and "+5"; rejects "." and exponents such as "1e3".
     */
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)");
    private static final Pattern DURATION = Pattern.compile("[\\d:]+");
    /**
     * Needs at least one digit; spaces, brackets, dots, dashes, '/', '#', '*', ',', ';' and x/X
     * may surround it.
     */
    private static final Pattern PHONE = Pattern.compile("\\+?[\\d\\s().\\-/#*,;xX]*\\d[\\d\\s().\\-/#*,;xX]*");
    private static final Pattern EMAIL_SEPARATOR = Pattern.compile("[,;]");

    private ValidationUtils() {
    }

    public static boolean isLong(String text) {
        // The pattern goes first, so "+5" fails even though parseLong takes it. The parse then
        // rejects overflow such as "9223372036854775808".
        if (text == null || !ALL_NUMERIC.matcher(text).matches()) {
            return false;
        }
        try {
            Long.parseLong(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Digits with an optional leading minus, of any length (so also too large for a long).
     */
    public static boolean isAllNumeric(String text) {
        return text != null && ALL_NUMERIC.matcher(text).matches();
    }

    public static boolean isDecimal(String text) {
        return text != null && DECIMAL.matcher(text).matches();
    }

    public static boolean isDouble(String text) {
        if (text == null) {
            return false;
        }
        try {
            // parseDouble also takes "1e3", "Infinity" and surrounding whitespace; only NaN is
            // refused.
            return !Double.isNaN(Double.parseDouble(text));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Typed duration input: digits and ':' separators only.
     */
    public static boolean isDuration(CharSequence text) {
        // Needs at least one character, so "" fails while "1:2:3" and "::" pass.
        return text != null && DURATION.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        // Surrounding whitespace is trimmed before matching.
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
    }

    public static boolean isPhone(String text) {
        return text != null && PHONE.matcher(text.trim()).matches();
    }

    public static boolean isWebUrl(String text) {
        return text != null && Patterns.WEB_URL.matcher(text.trim()).matches();
    }

    /**
     * Splits a list of addresses on ',' or ';', trimming each and dropping empty parts; "a@x; b@y"
     * gives ["a@x", "b@y"].
     */
    public static String[] splitEmails(String text) {
        List<String> emails = new ArrayList<>();
        if (text != null) {
            for (String part : EMAIL_SEPARATOR.split(text)) {
                if (!part.trim().isEmpty()) {
                    emails.add(part.trim());
                }
            }
        }
        return emails.toArray(new String[0]);
    }
}
