package com.cytario.prontoforms.utils;

import java.util.Locale;

public final class LocaleUtils {
    public static final String LOCALE_SEPARATOR = "_";

    /**
     * Returns null when the split yields no parts. Any parts after the third, such as
     * "en_US_POSIX_x", are ignored.
     */
    public static Locale parseLocale(final String localeString) {
        final String[] parts = StringUtil.split(localeString, LOCALE_SEPARATOR);
        if (parts.length == 0) {
            return null;
        }
        if (parts.length == 1) {
            return new Locale(parts[0]);
        }
        if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }

    /**
     * Returns the index of the best match for the default locale, or -1 if there is no match or
     * choices is null. The passes run in order of strictness: an exact equals, then language plus
     * country ignoring case, then language alone. Earlier indices win within each pass, and null
     * entries are skipped.
     */
    public static int findDefaultLocaleMatch(final Locale[] choices) {
        int i;
        if (choices != null) {
            //Compare by 'default locale' (e.g. Locale#getDefault())
            final Locale defaultLocale = Locale.getDefault();
            for (i = 0; i < choices.length; i++) {
                // Check if choice is set, and compare it with the default locale.
                if (choices[i] == null) {
                    continue;
                }
                if (defaultLocale.equals(choices[i])) {
                    return i;
                }
            }
            //Compare by matching country and language only
            for (i = 0; i < choices.length; i++) {
                //Check if choice is set, and compare it with the default locale.
                if (choices[i] == null) {
                    continue;
                }
                if ((defaultLocale.getLanguage().equalsIgnoreCase(choices[i].getLanguage()))
                        && defaultLocale.getCountry().equalsIgnoreCase(choices[i].getCountry())) {
                    return i;
                }
            }
            //Compare by matching language only
            for (i = 0; i < choices.length; i++) {
                //Check if choice is set, and compare it with the default locale.
                if (choices[i] != null && defaultLocale.getLanguage().equalsIgnoreCase(choices[i].getLanguage())) {
                    return i;
                }
            }
        }

        //No option found
        return -1;
    }

}
