package net.syvodor.snap.provision;

import net.syvodor.snap.entity.Language;

/** Tells the OCR language to use by default (missing SDK class). */
public interface LanguageResolver {

    Language getLanguage();
}
