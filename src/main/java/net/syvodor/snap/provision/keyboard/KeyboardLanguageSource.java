/*
 * Collects the Languages of the keyboards enabled on the device through the input method service.
 * For each enabled input method it walks the enabled subtypes in keyboard mode, including
 * implicitly selected ones. Each subtype's locale language is mapped to a Language by its
 * three-letter ISO code, and a Chinese keyboard adds both Chinese variants. Results gather in a
 * set, so several keyboards of one language give one entry.
 */
package net.syvodor.snap.provision.keyboard;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

import net.syvodor.snap.entity.Language;
import net.syvodor.snap.provision.LanguageDetector;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

public class KeyboardLanguageSource implements LanguageDetector.LanguageSource {
    /**
     * Subtype mode string that marks a keyboard, as opposed to voice or other input modes.
     */
    private static final String MODE_KEYBOARD = "keyboard";

    /**
     * Compared case-insensitively, so "zh_CN" and "zh_TW" also match.
     */
    private static final String ZH_CN_LOCALE = "zh_cn";
    private static final String ZH_TW_LOCALE = "zh_tw";

    private final Logger logger = LoggerProvider.getLogger();

    private final Context context;

    public KeyboardLanguageSource(Context context) {
        this.context = context;
    }

    private Set<Language> getKeyboardLanguages() {
        Set<Language> languages = new HashSet<Language>();
        // The service is looked up on each call, so the result follows the keyboards enabled at
        // that time.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (InputMethodInfo inputMethodInfo : inputMethodManager.getEnabledInputMethodList()) {
            // The true argument also returns subtypes the system selected implicitly for the input
            // method.
            List<InputMethodSubtype> subtypes = inputMethodManager.getEnabledInputMethodSubtypeList(inputMethodInfo, true);
            for (InputMethodSubtype inputMethodSubtype : subtypes) {
                // Subtypes in other modes, such as voice, are ignored. Only the part of the locale
                // string before any region, so "en" of a value like "en_US", goes into Locale as
                // the language.
                if (inputMethodSubtype.getMode().equals(MODE_KEYBOARD)) {
                    try {
                        String localeString = inputMethodSubtype.getLocale();
                        // Example: "zh_CN" splits to "zh", whose three-letter code "zho" is looked
                        // up; an empty locale string gives an empty language.
                        Locale locale = new Locale(localeString.split("_")[0]);
                        Language language = Language.languageByIso(locale.getISO3Language());
                        if (language != null) {
                            languages.add(language);
                        }

                        // Either Chinese keyboard locale enables both Chinese variants.
                        if (localeString.equalsIgnoreCase(ZH_CN_LOCALE) || localeString.equalsIgnoreCase(ZH_TW_LOCALE)) {
                            languages.add(Language.CHI_SIM);
                            languages.add(Language.CHI_TRA);
                        }
                    } catch (MissingResourceException e) {
                        logger.logException(e);
                    }
                }
            }
        }
        return languages;
    }

    @Override
    public Collection<Language> getLanguages() {
        return getKeyboardLanguages();
    }
}
