/*
 * Each getter looks up the column index by name on every call and then reads that column of the
 * cursor's current row; booleans are kept as integers 1 and 0.
 */
package com.cytario.prontoforms.utils;

import android.database.Cursor;

/**
 * Helpers for reading Cursor values by column name, including boolean values.
 */
public class CursorUtils {

    private static final int TRUE = 1;
    private static final int FALSE = 0;

    public static String getString(Cursor cursor, String key) {
        return cursor.getString(cursor.getColumnIndex(key));
    }

    public static int getInt(Cursor cursor, String key) {
        return cursor.getInt(cursor.getColumnIndex(key));
    }

    public static long getLong(Cursor cursor, String key) {
        return cursor.getLong(cursor.getColumnIndex(key));
    }

    public static double getDouble(Cursor cursor, String key) {
        return cursor.getDouble(cursor.getColumnIndex(key));
    }

    public static boolean getBoolean(Cursor cursor, String key) {
        // Any nonzero value reads as true, so only 0 is false; toInt writes booleans back as 1 or
        // 0.
        return cursor.getInt(cursor.getColumnIndex(key)) != FALSE;
    }

    public static byte[] getBlob(Cursor cursor, String key) {
        return cursor.getBlob(cursor.getColumnIndex(key));
    }

    public static boolean isNull(Cursor cursor, String key) {
        return cursor.isNull(cursor.getColumnIndex(key));
    }

    public static boolean containsColumn(Cursor cursor, String columnName) {
        // getColumnIndex gives -1 for an absent column, and the getters above pass that index
        // straight to the cursor, so this check lets callers handle optional columns first.
        return cursor.getColumnIndex(columnName) != -1;
    }

    public static int toInt(boolean value) {
        return value ? TRUE : FALSE;
    }

}
