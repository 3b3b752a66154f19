/*
 * Holds one date read from a certificate, with its type and two confidence scores, and makes it
 * Parcelable. Instances are built from raw values or rebuilt from a Parcel filled by
 * writeToParcel, and both paths turn the type integer into an enum through dateRecordTypeFromInt.
 */
package io.gallero.dcscanner.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DateRecord implements Parcelable {

    public final String dateString;
    public final DateRecordType type;
    public double recognitionConfidenceValue = 0.0;
    public double validationConfidenceValue = 0.0;

    /**
     * Reads the fields in exactly the order writeToParcel writes them: string, type int, then the
     * two doubles. Reordering one side alone corrupts every later field.
     */
    protected DateRecord(Parcel in) {
        dateString = in.readString();
        type = dateRecordTypeFromInt(in.readInt());
        recognitionConfidenceValue = in.readDouble();
        validationConfidenceValue = in.readDouble();
    }

    public DateRecord(String parsedDateString, int dateRecordType, double recognitionConfidenceValue, double validationConfidenceValue) {
        dateString = parsedDateString;
        type = dateRecordTypeFromInt(dateRecordType);
        this.recognitionConfidenceValue = recognitionConfidenceValue;
        this.validationConfidenceValue = validationConfidenceValue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dateString);
        // Writes the ordinal, which the reading constructor maps back through
        // dateRecordTypeFromInt, so the enum order must keep matching those cases.
        dest.writeInt(type.ordinal());
        dest.writeDouble(recognitionConfidenceValue);
        dest.writeDouble(validationConfidenceValue);
    }

    /**
     * Maps 0, 1 and 2 to their record types; any other value, such as -1 or 7, falls through to
     * DateRecordUndefined instead of failing.
     */
    private DateRecordType dateRecordTypeFromInt(final int typeAsInt) {
        switch (typeAsInt) {
            case 0:
                return DateRecordType.DateRecordIncapableOfWorkSince;
            case 1:
                return DateRecordType.DateRecordIncapableOfWorkUntil;
            case 2:
                return DateRecordType.DateRecordDiagnosedOn;
        }
        return DateRecordType.DateRecordUndefined;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DateRecord> CREATOR = new Creator<DateRecord>() {
        @Override
        public DateRecord createFromParcel(Parcel in) {
            return new DateRecord(in);
        }

        @Override
        public DateRecord[] newArray(int size) {
            return new DateRecord[size];
        }
    };
}
