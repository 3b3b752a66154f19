package net.sqlcipher.database;

import net.sqlcipher.Cursor;

/**
 * Stands in for SQLCipher's query builder (its native engine can't load on the JVM): the Android
 * builder, plus query() on the replacement database.
 */
public class SQLiteQueryBuilder extends android.database.sqlite.SQLiteQueryBuilder {

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection,
            String[] selectionArgs, String groupBy, String having, String sortOrder) {
        return SQLiteDatabase.wrap(super.query(db.getDelegate(), projectionIn, selection,
                selectionArgs, groupBy, having, sortOrder));
    }
}
