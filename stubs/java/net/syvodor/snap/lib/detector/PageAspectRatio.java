package net.syvodor.snap.lib.detector;

import android.os.Parcel;
import android.os.Parcelable;

/** A page width to height ratio the detector should accept (missing SDK class, plain data). */
public class PageAspectRatio implements Parcelable {

    public final double width;
    public final double height;

    public PageAspectRatio(double width, double height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(width);
        dest.writeDouble(height);
    }

    public static final Creator<PageAspectRatio> CREATOR = new Creator<PageAspectRatio>() {
        @Override
        public PageAspectRatio createFromParcel(Parcel in) {
            return new PageAspectRatio(in.readDouble(), in.readDouble());
        }

        @Override
        public PageAspectRatio[] newArray(int size) {
            return new PageAspectRatio[size];
        }
    };
}
