package io.gallero.dcscanner.model;

/** Kinds of dates on a disability certificate (missing SDK class, plain enum; order = codes). */
public enum DateRecordType {
    DateRecordIncapableOfWorkSince,
    DateRecordIncapableOfWorkUntil,
    DateRecordDiagnosedOn,
    DateRecordUndefined
}
