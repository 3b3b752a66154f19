package com.cytario.prontoforms;

import android.database.Cursor;
import android.util.SparseArray;

import com.cytario.forms.DataSourceRow;
import com.cytario.prontoforms.ui.DataSourceHeader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the rows of a data source cursor into DataSourceRow objects on demand and keeps the ones
 * of the visible range.
 */
public class DataSourceRowsCacheManager {

    /**
     * Rows built from the old cursor are dropped here because positions then refer to the new
     * cursor.
     */
    private Cursor mCursor;
    private final Map<String, DataSourceHeader> mHeaders = new HashMap<>();
    private final SparseArray<DataSourceRow> mRows = new SparseArray<>();

    /**
     * The cursor stays owned by its loader; this only reads it.
     */
    public void updateData(Cursor cursor, List<DataSourceHeader> headers) {
        mCursor = cursor;
        mHeaders.clear();
        if (headers != null) {
            for (DataSourceHeader header : headers) {
                mHeaders.put(header.getIdentifier(), header);
            }
        }
        mRows.clear();
    }

    public int getItemCount() {
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    public DataSourceRow getItem(int position) {
        DataSourceRow row = mRows.get(position);
        // A missing entry is built only if the cursor is open and the position exists. Otherwise
        // null is returned and nothing is cached.
        if (row == null && mCursor != null && !mCursor.isClosed() && mCursor.moveToPosition(position)) {
            // Columns without a header (e.g. computed ones) get a header of their own name.
            for (int i = 0; i < mCursor.getColumnCount(); i++) {
                String column = mCursor.getColumnName(i);
                // Headers given to updateData are kept as they are. Only unknown columns are
                // added, so this map grows across calls.
                if (!mHeaders.containsKey(column)) {
                    mHeaders.put(column, new DataSourceHeader(column));
                }
            }
            row = new DataSourceRow(mCursor, mHeaders);
            mRows.put(position, row);
        }
        return row;
    }

    /**
     * Keeps the rows of the given range (loading them) and drops the others.
     */
    public void updateRange(int start, int count) {
        // Walks backwards because removeAt shifts the indices of later entries.
        for (int i = mRows.size() - 1; i >= 0; i--) {
            int key = mRows.keyAt(i);
            if (key < start || key >= start + count) {
                mRows.removeAt(i);
            }
        }
        // Clamped to the data, e.g. start -3, count 10 with 5 items loads positions 0 to 4.
        int end = Math.min(start + count, getItemCount());
        for (int i = Math.max(start, 0); i < end; i++) {
            getItem(i);
        }
    }
}
