/*
 * Opens the encrypted database in write or read mode with the password from the encryption
 * manager. If opening throws SQLiteException, it migrates and opens when the helper reports a
 * migration is needed, and otherwise rethrows.
 */
package com.cytario.prontoforms.data;

import com.cytario.forms.manage.EncryptionManager;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

class SQLDatabaseHelperCreator {

    static SQLiteDatabase open(DatabaseHelper databaseHelper, boolean writeMode) {
        EncryptionManager encryptionManager = EncryptionManager.getInstance();
        String dbPassword = encryptionManager.getDbPassword();
        try {
            return writeMode ? databaseHelper.getWritableDatabase(dbPassword) : databaseHelper.getReadableDatabase(dbPassword);
        } catch (SQLiteException e) {
            if (databaseHelper.isMigrationNeeded())
                return databaseHelper.migrateAndOpenDatabase(dbPassword);
            throw e;
        }
    }
}
