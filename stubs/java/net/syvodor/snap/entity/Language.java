package net.syvodor.snap.entity;

/**
 * OCR languages (missing SDK class, plain enum). The lower-case name is the language's OCR data
 * code, e.g. "deu" for deu.traineddata.
 */
public enum Language {
    ENG, DEU, FRA, SPA, ITA, POR, NLD, POL, RUS, TUR, CHI_SIM, CHI_TRA;

    /** The language with the given code (case ignored), or null when there is none. */
    public static Language languageByIso(String iso) {
        for (Language language : values()) {
            if (language.name().equalsIgnoreCase(iso)) {
                return language;
            }
        }
        return null;
    }
}
