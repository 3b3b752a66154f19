package io.gallero.dcscanner.model;

/** What a disability certificate box says (missing SDK class, plain enum; order = codes 0-5). */
public enum DCInfoBoxSubtype {
    DCBoxUnknown,
    DCBoxPatientInfo,
    DCBoxWorkAccident,
    DCBoxAssignedToAccidentInsuranceDoctor,
    DCBoxInitialCertificate,
    DCBoxRenewedCertificate
}
