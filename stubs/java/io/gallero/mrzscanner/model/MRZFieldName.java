package io.gallero.mrzscanner.model;

/** Fields of a machine readable zone (missing SDK class, plain enum). */
public enum MRZFieldName {
    DocumentCode,
    IssuingStateOrOrganization,
    DepartmentOfIssuance,
    FirstName,
    LastName,
    Nationality,
    DateOfBirth,
    Gender,
    DateOfExpiry,
    PersonalNumber,
    TravelDocType,
    Optional1,
    Optional2,
    DiscreetIssuingStateOrOrganization,
    Unknown
}
