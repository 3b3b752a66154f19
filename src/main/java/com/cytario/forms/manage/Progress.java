/*
 * Parcelable value describing a progress report: an optional title, a message, and a current and
 * maximum value. The constructors differ in which fields they fill. Unset ints stay 0 and unset
 * strings stay null, which hasTitle and hasProgressValue detect.
 */
package com.cytario.forms.manage;

import android.os.Parcel;
import android.os.Parcelable;

public class Progress implements Parcelable {

    private int progressValue;
    private int maxValue;
    private String title;
    private String message;

    public Progress(String title, String message) {
        this.title = title;
        this.message = message;
    }

    /**
     * Leaves title null and both values 0, so hasTitle and hasProgressValue both return false.
     */
    public Progress(String message) {
        this.message = message;
    }

    public Progress(String title, String message, int progressValue, int maxValue) {
        // Delegates to the three-argument constructor, then adds the title.
        this(message, progressValue, maxValue);
        this.title = title;
    }

    public Progress(String message, int progressValue, int maxValue) {
        this.message = message;
        this.progressValue = progressValue;
        this.maxValue = maxValue;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel has no field names, so
     * changing one method means changing the other.
     */
    protected Progress(Parcel in) {
        progressValue = in.readInt();
        maxValue = in.readInt();
        title = in.readString();
        message = in.readString();
    }

    public boolean hasTitle() {
        return title != null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean hasProgressValue() {
        // True only when 0 <= value < max. For example, 3 of 10 is true, while 10 of 10, or the 0
        // of 0 left by the message-only constructors, is false.
        return getProgressValue() >= 0 && getProgressValue() < getMaxValue();
    }

    public int getProgressValue() {
        return progressValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(progressValue);
        dest.writeInt(maxValue);
        dest.writeString(title);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Progress> CREATOR = new Creator<Progress>() {
        @Override
        public Progress createFromParcel(Parcel in) {
            return new Progress(in);
        }

        @Override
        public Progress[] newArray(int size) {
            return new Progress[size];
        }
    };
}
