/*
 * Holds one cell of a data source row, a column header plus its string value, and lets it travel
 * through a Parcel. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, header first and then value, and CREATOR ties the two together.
 */
package com.cytario.prontoforms;

import android.os.Parcel;
import android.os.Parcelable;

import com.cytario.prontoforms.ui.DataSourceHeader;

/**
 * One cell of a data source row: its column header and the text value.
 */
public class DataSourceValue implements Parcelable {

    private DataSourceHeader mHeader;
    private String mValue;

    public DataSourceValue() {
    }

    /**
     * Reads the header with the header class's own class loader so the nested Parcelable can be
     * rebuilt; the read order must match writeToParcel.
     */
    protected DataSourceValue(Parcel in) {
        mHeader = in.readParcelable(DataSourceHeader.class.getClassLoader());
        mValue = in.readString();
    }

    public DataSourceHeader getHeader() {
        return mHeader;
    }

    public void setHeader(DataSourceHeader header) {
        mHeader = header;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mHeader, flags);
        dest.writeString(mValue);
    }

    public static final Creator<DataSourceValue> CREATOR = new Creator<DataSourceValue>() {
        @Override
        public DataSourceValue createFromParcel(Parcel in) {
            return new DataSourceValue(in);
        }

        @Override
        public DataSourceValue[] newArray(int size) {
            return new DataSourceValue[size];
        }
    };
}
