/*
 * Bundles the outcome of one certificate recognition and makes it Parcelable: a success flag, the
 * patient info box, the checkbox and date lists, and a debug bitmap. writeToParcel and the Parcel
 * constructor must handle these five fields in the same order. The nested boxes and dates are
 * rebuilt through their own CREATORs.
 */
package io.gallero.dcscanner.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DisabilityCertificateRecognizerResultInfo implements Parcelable {

    public final boolean recognitionSuccessful;
    public final DisabilityCertificateInfoBox patientInfoBox;
    public final List<DisabilityCertificateInfoBox> checkboxes;
    public final List<DateRecord> dates;
    public final Bitmap debugImage;

    /**
     * Reads the flag byte, the patient box, the two typed lists and the bitmap in the order
     * writeToParcel wrote them. The class loaders let readParcelable resolve those concrete types.
     */
    protected DisabilityCertificateRecognizerResultInfo(Parcel in) {
        this.recognitionSuccessful = in.readByte() != 0;
        this.patientInfoBox = in.readParcelable(DisabilityCertificateInfoBox.class.getClassLoader());
        this.checkboxes = in.createTypedArrayList(DisabilityCertificateInfoBox.CREATOR);
        this.dates = in.createTypedArrayList(DateRecord.CREATOR);
        this.debugImage = in.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * The lists and bitmap are stored as passed, not copied, so later changes made by the caller
     * show through this object.
     */
    public DisabilityCertificateRecognizerResultInfo(boolean successful, DisabilityCertificateInfoBox patientInfoBox, List<DisabilityCertificateInfoBox> checkboxes, List<DateRecord> dates, Bitmap debugInmage) {
        this.patientInfoBox = patientInfoBox;
        this.checkboxes = checkboxes;
        this.dates = dates;
        this.recognitionSuccessful = successful;
        this.debugImage = debugInmage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.recognitionSuccessful ? 1 : 0));
        dest.writeParcelable(patientInfoBox, flags);
        dest.writeTypedList(checkboxes);
        dest.writeTypedList(dates);
        dest.writeParcelable(debugImage, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DisabilityCertificateRecognizerResultInfo> CREATOR = new Creator<DisabilityCertificateRecognizerResultInfo>() {
        @Override
        public DisabilityCertificateRecognizerResultInfo createFromParcel(Parcel in) {
            return new DisabilityCertificateRecognizerResultInfo(in);
        }

        @Override
        public DisabilityCertificateRecognizerResultInfo[] newArray(int size) {
            return new DisabilityCertificateRecognizerResultInfo[size];
        }
    };
}
