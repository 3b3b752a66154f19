package net.syvodor.snap.provision;

import net.syvodor.snap.entity.Language;

/** The LanguageResolver used when OCR is not licensed (missing SDK class): always English. */
public class EmptyOcrFactory implements LanguageResolver {

    @Override
    public Language getLanguage() {
        return Language.ENG;
    }
}
