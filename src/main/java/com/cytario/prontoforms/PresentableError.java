/*
 * Carries a user-facing error (title, message, details and a modal flag) between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the same four
 * fields in the same order, or values land in the wrong field when read back.
 */
package com.cytario.prontoforms;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class PresentableError implements Parcelable {
    public String title;
    public String message;
    public String details;
    public boolean isModal;

    /**
     * No constructor sets title or isModal, so callers assign those public fields directly.
     */
    public PresentableError(){}

    public PresentableError(String message){
        this.message = message;
    }

    public PresentableError(String message, String details){
        this.message = message;
        this.details = details;
    }

    /**
     * Reads in exactly the order writeToParcel writes, and any nonzero byte comes back as a true
     * modal flag.
     */
    protected PresentableError(Parcel in) {
        title = in.readString();
        message = in.readString();
        details = in.readString();
        isModal = in.readByte() != 0;
    }

    public static final Creator<PresentableError> CREATOR = new Creator<PresentableError>() {
        @Override
        public PresentableError createFromParcel(Parcel in) {
            return new PresentableError(in);
        }

        @Override
        public PresentableError[] newArray(int size) {
            return new PresentableError[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(details);
        dest.writeByte((byte) (isModal ? 1 : 0));
    }
}
