package io.gallero.payformscanner.model;

/** Field kinds of a recognised pay form (missing SDK class, plain enum; order = native codes). */
public enum TokenType {
    RECEIVER,
    IBAN,
    BIC,
    AMOUNT,
    REFERENCE_NUMBER,
    POLYGON,
    REFERENCE_NUMBER2,
    SENDER,
    SENDER_IBAN
}
