/*
 * Describes one region found on a certificate: either the patient info box or a checkbox, with a
 * subtype, whether it holds content and a confidence for that content. Raw integers from the
 * constructor or from a Parcel are turned into enums by the two mapping methods. writeToParcel
 * stores ordinals that the Parcel constructor maps back the same way.
 */
package io.gallero.dcscanner.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DisabilityCertificateInfoBox implements Parcelable {

    public final DCInfoBoxType rectType;
    public final DCInfoBoxSubtype subType;

    public final boolean hasContents;
    public final double contentsValidationConfidenceValue;

    public DisabilityCertificateInfoBox(int rectTypeInt, int subTypeInt, boolean hasContents, double contentsValidationConfidenceValue) {
        this.rectType = dcInfoBoxTypeFromInt(rectTypeInt);
        this. subType = dcInfoBoxSubtypeFromInt(subTypeInt);
        this.hasContents = hasContents;
        this.contentsValidationConfidenceValue = contentsValidationConfidenceValue;
    }

    /**
     * Field order here must mirror writeToParcel: type int, subtype int, one byte for hasContents,
     * then the double.
     */
    protected DisabilityCertificateInfoBox(Parcel in) {
        rectType = dcInfoBoxTypeFromInt(in.readInt());
        subType = dcInfoBoxSubtypeFromInt(in.readInt());
        // Any non-zero byte counts as true; writeToParcel only writes 1 or 0.
        hasContents = in.readByte() != 0;
        contentsValidationConfidenceValue = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rectType.ordinal());
        dest.writeInt(subType.ordinal());
        dest.writeByte((byte) (hasContents ? 1 : 0));
        dest.writeDouble(contentsValidationConfidenceValue);

    }

    /**
     * Only 0 yields DCRectPatientInfoBox; every other value, including negatives, becomes
     * DCRectCheckbox.
     */
    private DCInfoBoxType dcInfoBoxTypeFromInt(final int typeAsInt) {
        switch (typeAsInt) {
            case 0:
                return DCInfoBoxType.DCRectPatientInfoBox;
        }
        return DCInfoBoxType.DCRectCheckbox;
    }

    /**
     * Values 1 to 5 select a specific subtype; 0 and anything outside 0 to 5 both give
     * DCBoxUnknown.
     */
    private DCInfoBoxSubtype dcInfoBoxSubtypeFromInt(final int subtypeAsInt) {
        switch (subtypeAsInt) {
            case 0:
                return DCInfoBoxSubtype.DCBoxUnknown;
            case 1:
                return DCInfoBoxSubtype.DCBoxPatientInfo;
            case 2:
                return DCInfoBoxSubtype.DCBoxWorkAccident;
            case 3:
                return DCInfoBoxSubtype.DCBoxAssignedToAccidentInsuranceDoctor;
            case 4:
                return DCInfoBoxSubtype.DCBoxInitialCertificate;
            case 5:
                return DCInfoBoxSubtype.DCBoxRenewedCertificate;
        }
        return DCInfoBoxSubtype.DCBoxUnknown;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DisabilityCertificateInfoBox> CREATOR = new Creator<DisabilityCertificateInfoBox>() {
        @Override
        public DisabilityCertificateInfoBox createFromParcel(Parcel in) {
            return new DisabilityCertificateInfoBox(in);
        }

        @Override
        public DisabilityCertificateInfoBox[] newArray(int size) {
            return new DisabilityCertificateInfoBox[size];
        }
    };
}
