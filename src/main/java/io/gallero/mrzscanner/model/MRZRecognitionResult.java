/*
 * Holds the outcome of one MRZ scan as an immutable, parcelable value: per-field results,
 * recognized text lines, check-digit counts, a document type and an error code. The main
 * constructor takes a list of MRZField entries and fills the deprecated string fields from it
 * through fieldByName, which scans the list and falls back to a blank field. The deprecated
 * constructor takes the strings directly and leaves the list empty, and a third constructor builds
 * an error result. writeToParcel and the Parcel constructor share one fixed field order, so a
 * change to either must be mirrored in the other.
 */
package io.gallero.mrzscanner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class MRZRecognitionResult implements Parcelable {
    public static final int ERROR_LICENSE_INVALID = 1;
    /**
     * errorCode is NO_ERROR from every constructor except the one taking only an error code, which
     * stores whatever value it is given.
     */
    public static final int NO_ERROR = -1;

    public final List<MRZField> fields;
    public final List<MRZTextRecognitionResult> recognizedMRZLines;

    /**
     * Both counts are stored as given; no constructor checks that the valid count is at most the
     * total.
     */
    public final int validCheckDigitsCount;
    public final int checkDigitsCount;
    public final boolean recognitionSuccessful;
    public final MRZDocumentType travelDocType;
    public final int errorCode;

    @Deprecated
    public final String documentCode;
    @Deprecated
    public final String firstName;
    @Deprecated
    public final String lastName;
    @Deprecated
    public final String issuingStateOrOrganization;
    @Deprecated
    public final String departmentOfIssuance;
    @Deprecated
    public final String nationality;
    @Deprecated
    public final String dateOfBirth;
    @Deprecated
    public final String gender;
    @Deprecated
    public final String dateOfExpiry;
    @Deprecated
    public final String personalNumber;
    @Deprecated
    public final String optional1;
    @Deprecated
    public final String optional2;
    @Deprecated
    public final String discreetIssuingStateOrOrganization;

    /**
     * Builds a failed result with empty field and line lists, null deprecated strings, zero counts
     * and recognitionSuccessful false. Because fields is empty, every field accessor returns a
     * blank field with an empty value, not null.
     */
    public MRZRecognitionResult(int errorCode) {
        this.fields = Collections.emptyList();

        this.documentCode = null;
        this.firstName = null;
        this.lastName = null;
        this.issuingStateOrOrganization = null;
        this.departmentOfIssuance = null;
        this.nationality = null;
        this.dateOfBirth = null;
        this.gender = null;
        this.dateOfExpiry = null;
        this.personalNumber = null;
        this.optional1 = null;
        this.optional2 = null;
        this.discreetIssuingStateOrOrganization = null;

        validCheckDigitsCount = 0;
        checkDigitsCount = 0;
        // writeToParcel writes a null name for this type, and the Parcel constructor reads it
        // back as null.
        travelDocType = null;

        recognitionSuccessful = false;
        recognizedMRZLines = Collections.emptyList();
        this.errorCode = errorCode;
    }

    public MRZRecognitionResult(
            List<MRZField> fields,
            int validCheckDigitsCount, int checkDigitsCount, int travelDocType,
            boolean recognitionSuccessful, List<MRZTextRecognitionResult> recognizedMRZLines
    ) {
        // fields must be assigned first, since each accessor below searches it through
        // fieldByName.
        this.fields = fields;

        // A field absent from the list yields "" here, not null; for example a list without a
        // Gender entry leaves gender as "".
        this.documentCode = documentCodeField().value;
        this.firstName = firstNameField().value;
        this.lastName = lastNameField().value;
        this.issuingStateOrOrganization = issuingStateOrOrganizationField().value;
        this.departmentOfIssuance = departmentOfIssuanceField().value;
        this.nationality = nationalityField().value;
        this.dateOfBirth = dateOfBirthField().value;
        this.gender = genderField().value;
        this.dateOfExpiry = dateOfExpiryField().value;
        this.personalNumber = personalNumberField().value;
        this.optional1 = optional1Field().value;
        this.optional2 = optional2Field().value;
        this.discreetIssuingStateOrOrganization = discreetIssuingStateOrOrganizationField().value;

        this.validCheckDigitsCount = validCheckDigitsCount;
        this.checkDigitsCount = checkDigitsCount;
        // An unknown integer code becomes Undefined through docTypeFromInt, never null.
        this.travelDocType = docTypeFromInt(travelDocType);

        this.recognitionSuccessful = recognitionSuccessful;
        this.recognizedMRZLines = recognizedMRZLines;
        this.errorCode = NO_ERROR;
    }

    /**
     * Legacy form that stores the strings directly and leaves fields empty, so accessors such as
     * firstNameField() return blank fields even when firstName holds a value.
     */
    @Deprecated
    public MRZRecognitionResult(
            String documentCode, String firstName, String lastName,
            String issuingStateOrOrganization, String departmentOfIssuance, String nationality,
            String dateOfBirth, String gender, String dateOfExpiry,
            String personalNumber, String optional1, String optional2,
            String discreetIssuingStateOrOrganization,
            int validCheckDigitsCount, int checkDigitsCount, int travelDocType,
            boolean recognitionSuccessful,
            List<MRZTextRecognitionResult> recognizedMRZLines) {
        this.fields = new ArrayList<>();

        this.documentCode = documentCode;
        this.firstName = firstName;
        this.lastName = lastName;
        this.issuingStateOrOrganization = issuingStateOrOrganization;
        this.departmentOfIssuance = departmentOfIssuance;
        this.nationality = nationality;
        this.dateOfBirth = dateOfBirth;
        this.gender = gender;
        this.dateOfExpiry = dateOfExpiry;
        this.personalNumber = personalNumber;
        this.optional1 = optional1;
        this.optional2 = optional2;
        this.discreetIssuingStateOrOrganization = discreetIssuingStateOrOrganization;

        this.validCheckDigitsCount = validCheckDigitsCount;
        this.checkDigitsCount = checkDigitsCount;
        this.travelDocType = docTypeFromInt(travelDocType);

        this.recognitionSuccessful = recognitionSuccessful;
        this.recognizedMRZLines = recognizedMRZLines;
        errorCode = NO_ERROR;
    }

    /**
     * Reads in the order writeToParcel writes: success flag, field list, the thirteen deprecated
     * strings, the two counts, the line list and then the document type name.
     */
    protected MRZRecognitionResult(Parcel in) {
        recognitionSuccessful = in.readByte() != 0;
        fields = in.createTypedArrayList(MRZField.CREATOR);
        documentCode = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        issuingStateOrOrganization = in.readString();
        departmentOfIssuance = in.readString();
        nationality = in.readString();
        dateOfBirth = in.readString();
        gender = in.readString();
        dateOfExpiry = in.readString();
        personalNumber = in.readString();
        optional1 = in.readString();
        optional2 = in.readString();
        discreetIssuingStateOrOrganization = in.readString();
        validCheckDigitsCount = in.readInt();
        checkDigitsCount = in.readInt();
        recognizedMRZLines = in.createTypedArrayList(MRZTextRecognitionResult.CREATOR);
        String travelDocTypeName = in.readString();
        // The null check is needed because Enum.valueOf throws NullPointerException on a null
        // name.
        travelDocType = travelDocTypeName == null ? null : MRZDocumentType.valueOf(travelDocTypeName);
        // errorCode is not among the written values, so it is set here rather than read.
        this.errorCode = NO_ERROR;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes out as one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (recognitionSuccessful ? 1 : 0));
        // Pairs with createTypedArrayList on MRZField.CREATOR, so each element is written through
        // MRZField.writeToParcel.
        dest.writeTypedList(fields);
        dest.writeString(documentCode);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(issuingStateOrOrganization);
        dest.writeString(departmentOfIssuance);
        dest.writeString(nationality);
        dest.writeString(dateOfBirth);
        dest.writeString(gender);
        dest.writeString(dateOfExpiry);
        dest.writeString(personalNumber);
        dest.writeString(optional1);
        dest.writeString(optional2);
        dest.writeString(discreetIssuingStateOrOrganization);
        dest.writeInt(validCheckDigitsCount);
        dest.writeInt(checkDigitsCount);
        dest.writeTypedList(recognizedMRZLines);
        // Written last and as a name string; a null type is written as a null string.
        dest.writeString(travelDocType == null ? null : travelDocType.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MRZRecognitionResult> CREATOR = new Creator<MRZRecognitionResult>() {
        @Override
        public MRZRecognitionResult createFromParcel(Parcel in) {
            return new MRZRecognitionResult(in);
        }

        @Override
        public MRZRecognitionResult[] newArray(int size) {
            return new MRZRecognitionResult[size];
        }
    };

    /* Helper methods */
    protected MRZDocumentType docTypeFromInt(int value) {
        // Codes 0 to 3 name the four known types; anything else, such as -1 or 4, yields
        // Undefined.
        switch (value) {
            case 0:
                return MRZDocumentType.Passport;
            case 1:
                return MRZDocumentType.TravelDocument;
            case 2:
                return MRZDocumentType.Visa;
            case 3:
                return MRZDocumentType.IDCard;
            default:
                return MRZDocumentType.Undefined;
        }
    }

    /**
     * Walks the list front to back and returns the first field whose name matches, so with
     * duplicate names the earliest entry wins; each call is linear in the list size.
     */
    public MRZField fieldByName(MRZFieldName name) {
        for (ListIterator<MRZField> iterator = fields.listIterator(); iterator.hasNext(); ) {
            MRZField field = iterator.next();
            if (field.name == name) {
                return field;
            }
        }

        // When nothing matches, a new blank MRZField is returned on each call; it is not added to
        // fields.
        return new MRZField(name);
    }

    /**
     * Each accessor below passes one fixed name to fieldByName and shares its fallback to a blank
     * field.
     */
    public MRZField documentCodeField() {
        return fieldByName(MRZFieldName.DocumentCode);
    }

    public MRZField issuingStateOrOrganizationField() {
        return fieldByName(MRZFieldName.IssuingStateOrOrganization);
    }

    public MRZField departmentOfIssuanceField() {
        return fieldByName(MRZFieldName.DepartmentOfIssuance);
    }

    public MRZField firstNameField() {
        return fieldByName(MRZFieldName.FirstName);
    }

    public MRZField lastNameField() {
        return fieldByName(MRZFieldName.LastName);
    }

    public MRZField nationalityField() {
        return fieldByName(MRZFieldName.Nationality);
    }

    public MRZField dateOfBirthField() {
        return fieldByName(MRZFieldName.DateOfBirth);
    }

    public MRZField genderField() {
        return fieldByName(MRZFieldName.Gender);
    }

    public MRZField dateOfExpiryField() {
        return fieldByName(MRZFieldName.DateOfExpiry);
    }

    public MRZField personalNumberField() {
        return fieldByName(MRZFieldName.PersonalNumber);
    }

    public MRZField travelDocTypeField() {
        return fieldByName(MRZFieldName.TravelDocType);
    }

    public MRZField optional1Field() {
        return fieldByName(MRZFieldName.Optional1);
    }

    public MRZField optional2Field() {
        return fieldByName(MRZFieldName.Optional2);
    }

    public MRZField discreetIssuingStateOrOrganizationField() {
        return fieldByName(MRZFieldName.DiscreetIssuingStateOrOrganization);
    }
}
