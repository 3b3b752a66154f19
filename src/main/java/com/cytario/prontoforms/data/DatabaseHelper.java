/*
 * Base for the app's SQLCipher open helpers. It tracks, in DatabasePreferences, which SQLCipher
 * version each database file was last stamped with. A fresh database is stamped with the current
 * version in onCreate. An older stamp makes isMigrationNeeded true, and migrateAndOpenDatabase
 * then opens the file with a hook that runs cipher_migrate and restamps it on success. Normal
 * opens go through SQLDatabaseHelperCreator, and updateDbPassword re-encrypts the file under a new
 * key.
 */
package com.cytario.prontoforms.data;

import android.content.Context;
import android.database.Cursor;

import com.microsoft.appcenter.crashes.Crashes;
import com.cytario.prontoforms.NonFatalException;
import com.cytario.prontoforms.ProntoFormsApplication;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.utils.VersionUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.slf4j.event.Level;

abstract public class DatabaseHelper extends SQLiteOpenHelper {
  private static final String SQL_CIPHER_VERSION_4_1_3 = "4.1.3";

  private static final String SQL_CIPHER_VERSION = SQL_CIPHER_VERSION_4_1_3;

  /**
   * Test builds skip loading the native SQLCipher libraries.
   */
  public static void loadDependantLibs(Context context) {
    if (ProntoFormsApplication.TEST_BUILD)
      return;

    SQLiteDatabase.loadLibs(context);
  }

  /**
   * The stored stamp is removed along with the file, so a recreated database is stamped afresh in
   * onCreate.
   */
  static void deleteDatabase(Context context, String databaseName) {
    context.deleteDatabase(databaseName);
    DatabasePreferences.getInstance().removeSqlCipherVersion(databaseName);
  }

  // Doubles single quotes so the value can be placed inside a SQL string literal
  static String escapeSqlLiteral(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  private final Context mContext;
  private String mDbName;

  protected DatabaseHelper(Context context, String databaseName, int version) {
    this(context, databaseName, version, null);
  }

  protected DatabaseHelper(Context context, String databaseName, int version, SQLiteDatabaseHook hook) {
    super(context, databaseName, null, version, hook);
    mContext = context;
    mDbName = databaseName;
  }

  public Context getContext() {
    return mContext;
  }

  @Override
  public void onCreate(SQLiteDatabase db ){
    DatabasePreferences.getInstance().setSqlCipherVersion(mDbName, SQL_CIPHER_VERSION);
  }

  // Databases last stamped with an older SQLCipher version need to be migrated
  boolean isMigrationNeeded() {
    // Null when this database name has never been stamped.
    String databaseVersion = DatabasePreferences.getInstance().getSqlCipherVersion(mDbName);

    // Migration is requested only when VersionUtils.compare orders the stamp before 4.1.3. An
    // equal stamp gives 0 and no migration.
    return VersionUtils.compare(databaseVersion, SQL_CIPHER_VERSION) < 0;
  }

  // Opens the database running PRAGMA cipher_migrate once the key is set; a result of "0" means success
  SQLiteDatabase migrateAndOpenDatabase(String password) {
    SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
      public void preKey(SQLiteDatabase database) {
      }

      public void postKey(SQLiteDatabase database) {
        Cursor c = database.rawQuery( "PRAGMA cipher_migrate", new String[0]);
        // Stays empty when no cursor comes back, which then takes the failure branch below.
        String migrationResult = "";
        if (c != null) {
            c.moveToFirst();
            migrationResult = c.getString(0);
            c.close();
        }

        if ("0".equals(migrationResult)){
          DatabasePreferences.getInstance().setSqlCipherVersion(mDbName, SQL_CIPHER_VERSION);

        } else {
          String errorMsg = String.format("Failed to upgrade sqlcipher to %s for database %s. Upgrade result:%s", SQL_CIPHER_VERSION, mDbName, migrationResult);
          // On failure the stamp is left unchanged, so isMigrationNeeded keeps returning true for
          // a later open.
          Crashes.trackError(new NonFatalException(errorMsg));
        }
        String hookMessage = String.format("SQLCipher migration result for %s database is %s ", mDbName, migrationResult);

        LogUtils.log(getClass(), Level.INFO, hookMessage);
      }
    };

    // The path is resolved from this helper's database name; the password is handed to SQLCipher
    // as the key.
    return SQLiteDatabase.openOrCreateDatabase(getContext().getDatabasePath(getDatabaseName()), password, null, hook);
  }

  /**
   * Both open methods are synchronized on this helper, so opens through the same helper do not
   * overlap.
   */
  public synchronized SQLiteDatabase  openReadable() {
      return SQLDatabaseHelperCreator.open(this, false);

    }

  public synchronized SQLiteDatabase openWritable(){
      return SQLDatabaseHelperCreator.open(this, true);
  }


  public void updateDbPassword(String currentPassword, String newPassword) {
    SQLiteDatabase database = getWritableDatabase(currentPassword);
    String command = "PRAGMA rekey = \'" + escapeSqlLiteral(newPassword) + "\'";
    database.rawExecSQL(command);
    // The handle opened with the old password is closed after rekeying; later opens need the new
    // password.
    database.close();
  }
}
