/*
 * Holds one recognized MRZ field as an immutable set of field name, text value and average
 * recognition confidence, and carries it across Android Parcels. An instance is built blank from a
 * name alone, or from an integer field code that fieldNameFromInt turns into a name. writeToParcel
 * and the Parcel constructor use the same order: value, confidence, then the name as its constant
 * string.
 */
package io.gallero.mrzscanner.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MRZField implements Parcelable {
    public final String value;
    public final double averageRecognitionConfidence;
    public final MRZFieldName name;

    /**
     * Builds a blank placeholder with an empty string value and zero confidence, so readers can
     * use value without a null check.
     */
    public MRZField(MRZFieldName name) {
        this.name = name;
        this.value = "";
        this.averageRecognitionConfidence = .0;
    }

    public MRZField(int name, String value, double confidenceValue) {
        this.name = fieldNameFromInt(name);
        this.value = value;
        averageRecognitionConfidence = confidenceValue;
    }

    /**
     * Maps the integer codes 1 through 14 to names; any other code, for example 0 or 15, falls to
     * Unknown, so this never returns null.
     */
    protected MRZFieldName fieldNameFromInt(int value) {
        switch (value) {
            case 1:
                return MRZFieldName.DocumentCode;
            case 2:
                return MRZFieldName.IssuingStateOrOrganization;
            case 3:
                return MRZFieldName.DepartmentOfIssuance;
            case 4:
                return MRZFieldName.FirstName;
            case 5:
                return MRZFieldName.LastName;
            case 6:
                return MRZFieldName.Nationality;
            case 7:
                return MRZFieldName.DateOfBirth;
            case 8:
                return MRZFieldName.Gender;
            case 9:
                return MRZFieldName.DateOfExpiry;
            case 10:
                return MRZFieldName.PersonalNumber;
            case 11:
                return MRZFieldName.TravelDocType;
            case 12:
                return MRZFieldName.Optional1;
            case 13:
                return MRZFieldName.Optional2;
            case 14:
                return MRZFieldName.DiscreetIssuingStateOrOrganization;
            default:
                return MRZFieldName.Unknown;
        }
    }

    /**
     * Must read in the exact order writeToParcel writes. The name comes back through Enum.valueOf,
     * which throws IllegalArgumentException if the string is not a constant of MRZFieldName.
     */
    protected MRZField(Parcel in) {
        value = in.readString();
        averageRecognitionConfidence = in.readDouble();
        name = MRZFieldName.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(value);
        parcel.writeDouble(averageRecognitionConfidence);
        // The name travels as its constant string, so reading it back needs a constant with that
        // exact name.
        parcel.writeString(name.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MRZField> CREATOR = new Creator<MRZField>() {
        @Override
        public MRZField createFromParcel(Parcel in) {
            return new MRZField(in);
        }

        @Override
        public MRZField[] newArray(int size) {
            return new MRZField[size];
        }
    };
}
