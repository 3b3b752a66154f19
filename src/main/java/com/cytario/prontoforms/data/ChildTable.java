/*
 * Stores JSON blobs keyed by a parent id in a named SQLCipher table and reads them back as typed
 * objects. onCreate builds the table with an autoincrement id, a text parent id and a blob JSON
 * column. list then selects the rows of one parent in id order and deserializes each JSON value
 * into the given class, so pages come back in insertion order.
 */
package com.cytario.prontoforms.data;

import android.database.Cursor;

import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.utils.CursorUtils;
import com.cytario.prontoforms.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ChildTable<T> {
    private final String mTableName;

    public static class Columns {
        public static final String ID = "_id";
        public static final String PARENT_ID = "_parent_id";
        public static final String JSON = "_json";
    }

    public ChildTable(final String tableName) {
        this.mTableName = tableName;
    }

    public void onCreate(final SQLiteDatabase db) {
        final String sqlFormat = "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s BLOB );";
        final String sql = String.format(sqlFormat, mTableName,
                Columns.ID,
                Columns.PARENT_ID,
                Columns.JSON);

        db.execSQL(sql);
    }

    public void onUpgrade(final SQLiteDatabase db, final int oldVersion) {}

    /**
     * The method declares its own T, which shadows the class's T, so the element type comes only
     * from clazz. No matching rows give an empty list. The cursor is closed in finally even if a
     * JSON value fails to parse.
     */
    public <T> List<T> list(final SQLiteDatabase db, final String parentId, final Class<T> clazz) {
        final List<T> pages = new ArrayList<T>();
        Cursor cursor = null;

        try {
            cursor = db.query(mTableName, new String[] {Columns.ID, Columns.JSON},
                    Columns.PARENT_ID + " = ?",
                    new String[] {parentId}, null, null, Columns.ID, null);

            while (cursor.moveToNext()) {
                final T page = JsonUtils.fromJson(CursorUtils.getString(cursor, Columns.JSON), clazz);
                pages.add(page);
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }

        return pages;
    }
}
