package net.syvodor.snap.entity;

/** Where a document's text recognition stands (missing SDK class, plain enum). */
public enum OcrStatus {
    PENDING,
    DONE,
    FAILED
}
