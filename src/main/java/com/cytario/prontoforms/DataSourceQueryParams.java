/*
 * Carries the state of one data source view between screens: the columns to show, the filter text
 * for each column, the sort column and direction, and an optional position for distances. Only the
 * data source id is fixed at construction. The other fields are set through setters and may be
 * null, except the filter map. Parceling writes the fields in a fixed order, and the Parcel
 * constructor reads them back in that same order.
 */
package com.cytario.prontoforms;

import android.os.Parcel;
import android.os.Parcelable;

import com.cytario.prontoforms.ui.DataSourceHeader;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a data source query shows: the columns, the column filters, the sort column and order, and
 * the position distances are measured from.
 */
public class DataSourceQueryParams implements Parcelable {

    private final String mDataSourceId;
    private List<DataSourceHeader> mHeaders;
    /**
     * LinkedHashMap keeps the filters in insertion order, and that order survives parceling
     * because the entries are written and read back one at a time.
     */
    private Map<DataSourceHeader, String> mFilters = new LinkedHashMap<>();
    private DataSourceHeader mSortedColumn;
    private String mSortedOrder;
    private LatLng mRelativePosition;

    public DataSourceQueryParams(String dataSourceId) {
        mDataSourceId = dataSourceId;
    }

    protected DataSourceQueryParams(Parcel in) {
        mDataSourceId = in.readString();
        mHeaders = in.createTypedArrayList(DataSourceHeader.CREATOR);
        // The filters are read as a count followed by header and value pairs, because a map with
        // Parcelable keys is written by hand here.
        int filterCount = in.readInt();
        for (int i = 0; i < filterCount; i++) {
            DataSourceHeader header = in.readParcelable(DataSourceHeader.class.getClassLoader());
            mFilters.put(header, in.readString());
        }
        mSortedColumn = in.readParcelable(DataSourceHeader.class.getClassLoader());
        mSortedOrder = in.readString();
        mRelativePosition = in.readParcelable(LatLng.class.getClassLoader());
    }

    public String getDataSourceId() {
        return mDataSourceId;
    }

    public List<DataSourceHeader> getHeaders() {
        return mHeaders;
    }

    public void setHeaders(List<DataSourceHeader> headers) {
        mHeaders = headers;
    }

    /**
     * Never null; an empty map means no filter.
     */
    public Map<DataSourceHeader, String> getFilters() {
        return mFilters;
    }

    public void setFilters(Map<DataSourceHeader, String> filters) {
        // A null argument becomes an empty map, which keeps getFilters from returning null.
        mFilters = filters != null ? filters : new LinkedHashMap<>();
    }

    public DataSourceHeader getSortedColumn() {
        return mSortedColumn;
    }

    public void setSortedColumn(DataSourceHeader sortedColumn) {
        mSortedColumn = sortedColumn;
    }

    /**
     * "ASC" or "DESC".
     */
    public String getSortedOrder() {
        return mSortedOrder;
    }

    public void setSortedOrder(String sortedOrder) {
        mSortedOrder = sortedOrder;
    }

    public LatLng getRelativePosition() {
        return mRelativePosition;
    }

    public void setRelativePosition(LatLng relativePosition) {
        mRelativePosition = relativePosition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay identical to the Parcel constructor; a new field has to be added at
        // the same position in both.
        dest.writeString(mDataSourceId);
        // writeTypedList accepts a null list, and createTypedArrayList then returns null, so unset
        // headers stay null after a round trip.
        dest.writeTypedList(mHeaders);
        dest.writeInt(mFilters.size());
        for (Map.Entry<DataSourceHeader, String> entry : mFilters.entrySet()) {
            dest.writeParcelable(entry.getKey(), flags);
            dest.writeString(entry.getValue());
        }
        // writeParcelable writes a marker for null, so an unset sort column or position reads back
        // as null.
        dest.writeParcelable(mSortedColumn, flags);
        dest.writeString(mSortedOrder);
        dest.writeParcelable(mRelativePosition, flags);
    }

    public static final Creator<DataSourceQueryParams> CREATOR = new Creator<DataSourceQueryParams>() {
        @Override
        public DataSourceQueryParams createFromParcel(Parcel in) {
            return new DataSourceQueryParams(in);
        }

        @Override
        public DataSourceQueryParams[] newArray(int size) {
            return new DataSourceQueryParams[size];
        }
    };
}
