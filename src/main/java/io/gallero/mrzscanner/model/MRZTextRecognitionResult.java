/*
 * Pairs one recognized MRZ text line with its confidence value and carries the pair across
 * Parcels, with writeToParcel and the Parcel constructor both using the order string, then double.
 */
package io.gallero.mrzscanner.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * MRZ Text line recognition result
 */

public class MRZTextRecognitionResult implements Parcelable {
    public final String recognizedString;
    public final double confidenceValue;

    public MRZTextRecognitionResult(String recognizedString, double confidenceValue) {
        this.recognizedString = recognizedString;
        this.confidenceValue = confidenceValue;
    }

    /**
     * Reads the string before the double; changing the order on one side without the other would
     * misalign the values.
     */
    protected MRZTextRecognitionResult(Parcel in) {
        recognizedString = in.readString();
        confidenceValue = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(recognizedString);
        dest.writeDouble(confidenceValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * MRZRecognitionResult passes this CREATOR to createTypedArrayList to rebuild its list of
     * lines.
     */
    public static final Creator<MRZTextRecognitionResult> CREATOR = new Creator<MRZTextRecognitionResult>() {
        @Override
        public MRZTextRecognitionResult createFromParcel(Parcel in) {
            return new MRZTextRecognitionResult(in);
        }

        @Override
        public MRZTextRecognitionResult[] newArray(int size) {
            return new MRZTextRecognitionResult[size];
        }
    };
}
