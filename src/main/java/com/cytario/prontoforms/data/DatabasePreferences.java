/*
 * Keeps, in a private SharedPreferences file, the SQLCipher version last applied to each database.
 * Each database gets one key made from a fixed prefix plus its name. init must run before
 * getInstance, which returns null until then. Writes use apply, so they reach disk asynchronously.
 */
package com.cytario.prontoforms.data;

import android.content.Context;
import android.content.SharedPreferences;

public class DatabasePreferences {

    private static final String PREFERENCES_NAME = "database_preference";
    private static final String SQL_CIPHER_VERSION_PREFIX = "sql_cipher_version_";

    private SharedPreferences mPreferences;

    private static DatabasePreferences instance;

    public static DatabasePreferences getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new DatabasePreferences(context);
    }

    private DatabasePreferences(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getSqlCipherVersion(String databaseName) {
        // Returns null when nothing has been stored for this database name.
        return mPreferences.getString(SQL_CIPHER_VERSION_PREFIX + databaseName, null);
    }

    public void setSqlCipherVersion(String databaseName, String sqlCipherVersion) {
        mPreferences.edit().putString(SQL_CIPHER_VERSION_PREFIX + databaseName,
                                      sqlCipherVersion).apply();
    }

    public void removeSqlCipherVersion(String databaseName) {
        mPreferences.edit().remove(SQL_CIPHER_VERSION_PREFIX + databaseName).apply();
    }
}
