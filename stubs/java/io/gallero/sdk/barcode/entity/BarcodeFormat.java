package io.gallero.sdk.barcode.entity;

/**
 * SDK barcode format (missing SDK class, plain enum): the formats the detectors tell apart.
 * ALL_FORMATS asks for every format, UNKNOWN is a decoded code of no listed format.
 */
public enum BarcodeFormat {
    ALL_FORMATS,
    AZTEC,
    CODABAR,
    CODE_39,
    CODE_93,
    CODE_128,
    DATA_MATRIX,
    EAN_8,
    EAN_13,
    ITF,
    MAXICODE,
    PDF_417,
    QR_CODE,
    RSS_14,
    RSS_EXPANDED,
    UPC_A,
    UPC_E,
    UPC_EAN_EXTENSION,
    UNKNOWN
}
