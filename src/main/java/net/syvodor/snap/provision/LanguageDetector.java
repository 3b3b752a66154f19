/*
 * Resolves the user's language through LanguageResolver. getLanguage maps the default Locale's
 * three-letter code to a Language and falls back to ENG. The class also holds an ordered list of
 * LanguageSource objects: by default a keyboard source, then a locale source that reports English,
 * the resolved language and the locale's language.
 */
package net.syvodor.snap.provision;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.inject.Inject;

import net.syvodor.snap.entity.Language;
import net.syvodor.snap.provision.keyboard.KeyboardLanguageSource;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

import org.jetbrains.annotations.NotNull;

public class LanguageDetector implements LanguageResolver {

    /**
     * A source of candidate languages; implementations return a collection, possibly empty, with
     * duplicates already collapsed by their sets.
     */
    public interface LanguageSource {
        Collection<Language> getLanguages();
    }

    /**
     * Inner, not static, so it can use the outer logger and getLanguage.
     */
    private class LocaleLanguageSource implements LanguageSource {
        @Override
        public Collection<Language> getLanguages() {
            // English is always included, next to the current locale's language
            HashSet<Language> languages = new HashSet<Language>();
            // Example: with a French default locale the set is {ENG, FRA}; with an English locale
            // it collapses to {ENG}.
            languages.add(Language.ENG);
            languages.add(getLanguage());
            try {
                Language language = Language.languageByIso(Locale.getDefault().getISO3Language());
                if (language != null) {
                    languages.add(language);
                }
            } catch (MissingResourceException e) {
                // getISO3Language throws MissingResourceException when the locale has no
                // three-letter code; the exception is logged and the set keeps ENG and the
                // fallback.
                logger.logException(e);
            }
            return languages;
        }
    }

    private final Logger logger = LoggerProvider.getLogger();
    private final ArrayList<LanguageSource> sources = new ArrayList<LanguageSource>();

    @Inject
    public LanguageDetector(Context context) {
        this.sources.add(new KeyboardLanguageSource(context));
        this.sources.add(new LocaleLanguageSource());
    }

    /**
     * Uses exactly the given sources, in array order, with no keyboard or locale source added.
     */
    public LanguageDetector(LanguageSource[] languageSources) {
        sources.addAll(Arrays.asList(languageSources));
    }

    @NotNull
    @Override
    public Language getLanguage() {
        Language language = null;
        try {
            // Example: Locale "de" gives "deu", which is looked up as a Language; an unknown code
            // returns null and leads to ENG below.
            language = Language.languageByIso(Locale.getDefault().getISO3Language());
        } catch (MissingResourceException e) {
            logger.logException(e);
        }
        return language != null ? language : Language.ENG;
    }

}
