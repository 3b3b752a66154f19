/*
 * Checked exception that carries a collection of Languages, stored as the given reference and
 * returned unchanged by getLanguages.
 */
package net.syvodor.snap.provision;

import java.util.Collection;

import net.syvodor.snap.entity.Language;

class NewLanguagesException extends Exception {
    private final Collection<Language> languages;

    public NewLanguagesException(Collection<Language> languages) {
        this.languages = languages;
    }

    public Collection<Language> getLanguages() {
        return languages;
    }
}
