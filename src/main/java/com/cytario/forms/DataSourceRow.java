/*
 * Wraps one record from a data source as an optional identifier plus an ordered list of
 * header/value pairs, built from a string map or an Android Cursor. Any column named "_id" becomes
 * the row id rather than a value. The row is Parcelable so it can travel between Android
 * components. writeToParcel and the Parcel constructor must keep the same field order (id, then
 * values). Lookups go through getValue, and getMap flattens the row back into identifier-to-value
 * pairs.
 */
package com.cytario.forms;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.cytario.prontoforms.DataSourceValue;
import com.cytario.prontoforms.ui.DataSourceHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The row of the data source.
 *
 * Has metadata information about the row plus the values that contain actual data.
 *
 */
public class DataSourceRow implements Parcelable {

    private String mId;
    private List<DataSourceValue> mValues;

    /**
     * Copies every column of the cursor's current row as a string keyed by column name, then
     * delegates to the map constructor so "_id" handling stays in one place.
     */
    public static DataSourceRow fromCursor(Cursor cursor){
        Map<String, String> map = new HashMap<>();
        int columnCount = cursor.getColumnCount();
        for(int i = 0; i < columnCount; i++) {
            map.put(cursor.getColumnName(i), cursor.getString(i));
        }
        return new DataSourceRow(map);
    }

    public DataSourceRow() {
        mValues = new ArrayList<>();
    }

    /**
     * HashMap iteration order is unspecified, so the order of mValues built here does not follow
     * the source column order.
     */
    public DataSourceRow(Map<String, String> map) {
        this();

        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey().equals("_id")) {
                this.mId = entry.getValue();
            } else {
                this.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Unlike the map path, each value's header is looked up in headers by column name instead of
     * being created from the name.
     */
    public DataSourceRow(Cursor cursor, Map<String, DataSourceHeader> headers) {
        this();
        // Obtain the values for this row.
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            if (Objects.equals("_id", cursor.getColumnName(i))) {
                this.mId = cursor.getString(i);
            } else {
                this.put(headers.get(cursor.getColumnName(i)), cursor.getString(i));
            }
        }
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them; reordering either side corrupts
     * unparcelled rows.
     */
    protected DataSourceRow(Parcel in) {
        mId = in.readString();
        mValues = in.createTypedArrayList(DataSourceValue.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeTypedList(mValues);
    }

    public static final Creator<DataSourceRow> CREATOR = new Creator<DataSourceRow>() {
        @Override
        public DataSourceRow createFromParcel(Parcel in) {
            return new DataSourceRow(in);
        }

        @Override
        public DataSourceRow[] newArray(int size) {
            return new DataSourceRow[size];
        }
    };


    /**
     * Values are appended without checking for an existing header, so putting the same column
     * twice stores two entries.
     */
    public void put(String columnName, String value) {
        if(columnName.equals("_id")){
            this.mId = value;
        }else {
            this.put(new DataSourceHeader(columnName), value);
        }
    }

    private void put(DataSourceHeader header, String value) {
        DataSourceValue val = new DataSourceValue();
        val.setHeader(header);
        val.setValue(value);
        this.mValues.add(val);
    }


    public Map<String, String> getMap() {
        // Sized for every value plus the "_id" entry. If two values share a header identifier, the
        // later one overwrites the earlier one in the map.
        Map<String, String> map = new HashMap<>(mValues.size() + 1);
        map.put("_id", mId);
        for (DataSourceValue value : mValues) {
            map.put(value.getHeader().getIdentifier(), value.getValue());
        }
        return map;
    }

    public String getId(){
        return mId;
    }

    public void setId(String id){
        mId = id;
    }

    /**
     * Matches against header identifiers with "C" prepended to columnName, so for columnName "7"
     * it looks for identifier "C7". Returns the first match, or null when none matches.
     */
    public String getValue(String columnName) {
        for (DataSourceValue value : mValues) {
            if (("C" + columnName).equals(value.getHeader().getIdentifier())) {
                return value.getValue();
            }
        }
        return null;
    }

    /**
     * A missing column yields null, so hasValue(name, null) is true for absent columns as well as
     * for stored nulls.
     */
    public boolean hasValue(String columnName, String value) {
        String rowValue = getValue(columnName);
        return Objects.equals(rowValue, value);
    }

    /**
     * Returns the live list, so callers' changes alter this row.
     */
    public List<DataSourceValue> getValues(){
        return this.mValues;
    }

    public void add(DataSourceValue dataSourceValue){
        this.mValues.add(dataSourceValue);
    }
}
