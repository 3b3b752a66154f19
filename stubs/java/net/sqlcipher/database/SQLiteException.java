package net.sqlcipher.database;

/**
 * Stands in for SQLCipher's exception: the replacement open helper throws it when the underlying
 * android.database.sqlite database can't be opened.
 */
public class SQLiteException extends android.database.sqlite.SQLiteException {

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
