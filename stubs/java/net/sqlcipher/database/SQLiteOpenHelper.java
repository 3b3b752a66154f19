package net.sqlcipher.database;

import android.content.Context;

/**
 * Stands in for SQLCipher's open helper: its native engine can't load on the JVM, so a real
 * android.database.sqlite.SQLiteOpenHelper opens, creates and upgrades the file (unencrypted).
 * Passwords are accepted and ignored; the hook runs on each open, before onCreate/onUpgrade.
 */
public abstract class SQLiteOpenHelper {

    private final SQLiteDatabaseHook mHook;
    private final android.database.sqlite.SQLiteOpenHelper mHelper;
    private SQLiteDatabase mDatabase;

    public SQLiteOpenHelper(Context context, String name,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version,
            SQLiteDatabaseHook hook) {
        mHook = hook;
        mHelper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
                wrap(db).runHook(mHook);
            }

            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion,
                    int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public String getDatabaseName() {
        return mHelper.getDatabaseName();
    }

    /**
     * Any password opens the file here, unlike SQLCipher, which throws when the password does not
     * match.
     */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        try {
            return wrap(mHelper.getWritableDatabase());
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        try {
            return wrap(mHelper.getReadableDatabase());
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public synchronized void close() {
        mHelper.close();
        mDatabase = null;
    }

    // One wrapper per open Android database, so callbacks and callers see the same object.
    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (mDatabase == null || mDatabase.getDelegate() != db) {
            mDatabase = new SQLiteDatabase(db);
        }
        return mDatabase;
    }
}
