package io.gallero.mrzscanner.model;

/** Travel document kinds read from a machine readable zone (missing SDK class, plain enum). */
public enum MRZDocumentType {
    Passport,
    TravelDocument,
    Visa,
    IDCard,
    Undefined
}
