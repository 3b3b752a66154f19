/*
 * Wraps a table that is meant to hold one record. query returns every row; insertOrUpdate updates
 * the table when any row exists and otherwise inserts, and an update with no WHERE clause changes
 * every row. Subclasses supply only the CREATE TABLE SQL, which onCreate runs; reads and writes go
 * through the helper passed to the constructor.
 */
package com.cytario.prontoforms.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.cytario.prontoforms.common.utils.IOUtils;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class SingleRecordTable {
    private DatabaseHelper mHelper;
    private String mTableName;

    protected SingleRecordTable(DatabaseHelper helper, String name) {
        mHelper = helper;
        mTableName = name;
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(getCreateTableSql());
    }

    public Cursor query() {
        return openReadable().query(mTableName, null, null, null, null, null, null);
    }

    public boolean insertOrUpdate(ContentValues values) {
        return insertOrUpdate(values, openWritable());
    }

    public boolean insertOrUpdate(ContentValues values, SQLiteDatabase db) {
        if (exists()) {
            // The update has no WHERE clause, so every existing row receives the values. Success
            // means at least one row changed.
            return update(values, db) > 0;
        }

        // db.insert returns -1 on failure, so any other row id counts as success.
        return insert(values, db) != -1;
    }

    public long insert(ContentValues values, SQLiteDatabase db) {
        return db.insert(mTableName, null, values);
    }

    public int update(ContentValues values, SQLiteDatabase db) {
        return db.update(mTableName, values, null, null);
    }

    /**
     * True only if at least one row was removed; an empty table gives false.
     */
    public boolean deleteAllRows() {
        return openWritable().delete(mTableName, null, null) > 0;
    }


    private boolean exists() {
        Cursor cursor = null;
        boolean exists;
        try {
            cursor = query();

            // Counts every row of the table; any row at all makes the next write an update instead
            // of an insert.
            exists = cursor.getCount() > 0;
        } finally {
            IOUtils.closeQuietly(cursor);
        }

        return exists;
    }

    protected SQLiteDatabase openReadable() {
        return mHelper.openReadable();
    }

    protected SQLiteDatabase openWritable() {
        return mHelper.openWritable();
    }

    protected abstract String getCreateTableSql();
}
