package net.sqlcipher.database;

/**
 * Stands in for SQLCipher's open hook: the replacement database calls preKey then postKey on each
 * open, where SQLCipher would set the key between them (no key is set here).
 */
public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
