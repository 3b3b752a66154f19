/*
 * Adds to a single-record table a single _json column, readable from the first row as a string and
 * written through the table's insert-or-update.
 */
package com.cytario.prontoforms.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.cytario.prontoforms.common.utils.IOUtils;

public abstract class SingleRecordJsonTable extends SingleRecordTable {

    public SingleRecordJsonTable(ItemDatabaseHelper helper, String name) {
        super(helper, name);
    }

    public String getJsonContent() {
        String content = null;

        Cursor cursor = null;

        try {
            cursor = query();
            // An empty table leaves content null, so callers get null when nothing has been stored
            // yet.
            if (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex(Columns.JSON);
                content = cursor.getString(columnIndex);
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }

        return content;
    }

    public boolean insertOrUpdateJsonContent(String json) {
        ContentValues values = new ContentValues();
        values.put(Columns.JSON, json);

        // Returns true when an existing row was updated or a new row was inserted.
        return insertOrUpdate(values);
    }

    public static class Columns {
        public static final String JSON = "_json";
    }
}
