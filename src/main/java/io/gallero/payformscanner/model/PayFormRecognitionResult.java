/*
 * Wraps the list of fields recognized on a payment form so the result can be passed between
 * Android components as a Parcelable; writeToParcel stores the list and the Parcel constructor,
 * reached through CREATOR, reads it back.
 */
package io.gallero.payformscanner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PayFormRecognitionResult implements Parcelable {

	public final List<RecognizedField> payformFields;

	public PayFormRecognitionResult(List<RecognizedField> payformFields) {
		this.payformFields = payformFields;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(payformFields);
	}

    protected PayFormRecognitionResult(Parcel in) {
        // Reads the list that writeToParcel wrote with writeTypedList, rebuilding each element
        // through RecognizedField.CREATOR, so both sides must agree on the element type.
        this.payformFields = in.createTypedArrayList(RecognizedField.CREATOR);
    }

    public static final Creator<PayFormRecognitionResult> CREATOR = new Creator<PayFormRecognitionResult>() {
        @Override
        public PayFormRecognitionResult createFromParcel(Parcel source) {
            return new PayFormRecognitionResult(source);
        }

        @Override
        public PayFormRecognitionResult[] newArray(int size) {
            return new PayFormRecognitionResult[size];
        }
    };
}
