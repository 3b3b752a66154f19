package io.gallero.dcscanner.model;

/** Kinds of boxes on a disability certificate (missing SDK class, plain enum; order = codes). */
public enum DCInfoBoxType {
    DCRectPatientInfoBox,
    DCRectCheckbox
}
