package net.sqlcipher;

/**
 * Stands in for SQLCipher's cursor type (its native engine can't load on the JVM): the cursors of
 * the replacement database are plain android.database cursors under this name.
 */
public interface Cursor extends android.database.Cursor {
}
