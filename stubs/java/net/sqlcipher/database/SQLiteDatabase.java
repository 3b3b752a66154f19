package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import java.io.File;

import net.sqlcipher.Cursor;

/**
 * Stands in for SQLCipher's database: its native engine can't load on the JVM, so this hands on
 * to a real android.database.sqlite database, which stores for real but without encryption.
 * Passwords are accepted and ignored; SQLCipher-only PRAGMAs (key, rekey, cipher_*) reach plain
 * SQLite, which ignores unknown PRAGMAs.
 */
public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase mDb;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        mDb = db;
    }

    /** Nothing to load: there is no native library. */
    public static void loadLibs(Context context) {
    }

    /**
     * Unlike SQLCipher, which fails to open a file when the password is the wrong key, this opens
     * it whatever the password is; only a failed Android open is rethrown as this package's
     * SQLiteException.
     */
    public static SQLiteDatabase openOrCreateDatabase(File file, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, SQLiteDatabaseHook hook) {
        SQLiteDatabase database;
        try {
            database = new SQLiteDatabase(
                    android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory));
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
        database.runHook(hook);
        return database;
    }

    static Cursor wrap(android.database.Cursor cursor) {
        return cursor == null ? null : new CipherCursor(cursor);
    }

    android.database.sqlite.SQLiteDatabase getDelegate() {
        return mDb;
    }

    /**
     * Calls preKey then postKey with no key set between them, whereas SQLCipher keys the database
     * in that gap.
     */
    void runHook(SQLiteDatabaseHook hook) {
        if (hook != null) {
            hook.preKey(this);
            hook.postKey(this);
        }
    }

    public String getPath() {
        return mDb.getPath();
    }

    public void execSQL(String sql) {
        mDb.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        mDb.execSQL(sql, bindArgs);
    }

    /** SQLCipher runs this without parsing it; plain SQLite runs it as a statement. */
    public void rawExecSQL(String sql) {
        mDb.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return wrap(mDb.rawQuery(sql, selectionArgs));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return wrap(mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        return wrap(mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy,
                limit));
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return wrap(mDb.query(distinct, table, columns, selection, selectionArgs, groupBy, having,
                orderBy, limit));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDb.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return mDb.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return mDb.delete(table, whereClause, whereArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(mDb.compileStatement(sql));
    }

    public void beginTransaction() {
        mDb.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDb.endTransaction();
    }

    public boolean inTransaction() {
        return mDb.inTransaction();
    }

    public void close() {
        mDb.close();
    }

    private static final class CipherCursor extends CursorWrapper implements Cursor {

        CipherCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
