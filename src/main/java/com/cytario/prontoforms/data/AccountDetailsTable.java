/*
 * Stores one row of team, user and contact account details in a SQLCipher table built on
 * SingleRecordTable. CREATE_TABLE defines all 28 columns for a fresh database, while onUpgrade
 * adds the later columns to tables made under older schema versions. Reads take a cursor already
 * positioned on the row and pull one column by name through CursorUtils. Writes build a
 * ContentValues and pass it to the inherited insertOrUpdate, returning its boolean result. Dates
 * are stored as epoch milliseconds.
 */
package com.cytario.prontoforms.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.cytario.prontoforms.utils.CursorUtils;

import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

public class AccountDetailsTable extends SingleRecordTable {

    /**
     * Table name, used in CREATE_TABLE, in every ALTER in onUpgrade and as the last path segment
     * of CONTENT_URI.
     */
    private static final String NAME = "account_details";

    /**
     * Protected, so instances come from this package or subclasses; the helper and table name go
     * to SingleRecordTable.
     */
    protected AccountDetailsTable(DatabaseHelper helper) {
        super(helper, NAME);
    }

    @Override
    protected String getCreateTableSql() {
        return CREATE_TABLE;
    }

    /**
     * BaseColumns contributes _ID, which CREATE_TABLE makes the autoincrement primary key and
     * which neither setter writes, so SQLite assigns it when a row is inserted.
     */
    private interface Columns extends BaseColumns {
        String TEAM_ID = "team_id";
        String TEAM_NAME = "team_name";
        String TEAM_TIER = "team_tier";
        String TEAM_STATE = "team_state";
        String TEAM_EMAIL = "team_email";
        String TEAM_API_CALLS = "team_api_calls";
        String TEAM_DRS = "team_drs";
        String TEAM_TIME_ZONE = "team_time_zone";
        String TEAM_LOCALE = "team_locale";
        String TEAM_PTT_APPS_JSON = "team_ptt_apps_json";
        String TEAM_APP_TO_APP_CALLBACK_ALLOW_ALL = "team_app_to_app_callback_allow_all";
        String TEAM_APP_TO_APP_CALLBACK_ALLOW_LIST_JSON = "team_app_to_app_callback_allow_list_json";
        String USER_ID = "user_id";
        String USERNAME = "username";
        String USER_ROLE = "user_role";
        String USER_VERIFIED = "user_verified";
        String USER_DRS = "user_drs";
        String USER_EMAIL = "user_email";
        String USER_TIME_ZONE = "user_time_zone";
        String USER_LOCALE = "user_locale";
        String USER_FIRST_NAME = "user_first_name";
        String USER_LAST_NAME = "user_last_name";
        String USER_DISPLAY_NAME = "user_display_name";
        String CONTACT_NAME = "contact_name";
        String CONTACT_EMAIL = "contact_email";
        String CONTACT_PHONE = "contact_phone";
        String LAST_UPDATED = "last_update";
    }

    /**
     * Format arguments fill the placeholders in order, so each column's type comes from its
     * position: TEAM_APP_TO_APP_CALLBACK_ALLOW_ALL (12th) and USER_VERIFIED (17th) land on the two
     * BOOLEAN slots and LAST_UPDATED on the final DATETIME. Adding or moving a column means
     * changing both lists together, keeping 29 arguments for the table name plus 28 column
     * placeholders.
     */
    private static final String CREATE_TABLE = String.format(
        "CREATE TABLE %s (" +
            "%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "%s TEXT, " +
            "%s TEXT, " +
            "%s TEXT, " +
            "%s TEXT, " +
            "%s TEXT, " +
            "%s TEXT, " +
            "%s TEXT, " +
            "%s TEXT, " +
            "%s TEXT, " +
            "%s TEXT, " +
            "%s BOOLEAN, " +
            "%s TEXT, " +
            "%s TEXT, " +
            "%s TEXT, " +
            "%s TEXT, " +
            "%s BOOLEAN, " +
            "%s TEXT, " +
            "%s TEXT, " +
            "%s TEXT, " +
            "%s TEXT, " +
            "%s TEXT, " +
            "%s TEXT, " +
            "%s TEXT, " +
            "%s TEXT, " +
            "%s TEXT, " +
            "%s TEXT, " +
            "%s DATETIME );",
            NAME,
            Columns._ID,
            Columns.TEAM_ID,
            Columns.TEAM_NAME,
            Columns.TEAM_TIER,
            Columns.TEAM_STATE,
            Columns.TEAM_EMAIL,
            Columns.TEAM_API_CALLS,
            Columns.TEAM_DRS,
            Columns.TEAM_TIME_ZONE,
            Columns.TEAM_LOCALE,
            Columns.TEAM_PTT_APPS_JSON,
            Columns.TEAM_APP_TO_APP_CALLBACK_ALLOW_ALL,
            Columns.TEAM_APP_TO_APP_CALLBACK_ALLOW_LIST_JSON,
            Columns.USER_ID,
            Columns.USERNAME,
            Columns.USER_ROLE,
            Columns.USER_VERIFIED,
            Columns.USER_DRS,
            Columns.USER_EMAIL,
            Columns.USER_TIME_ZONE,
            Columns.USER_LOCALE,
            Columns.USER_FIRST_NAME,
            Columns.USER_LAST_NAME,
            Columns.USER_DISPLAY_NAME,
            Columns.CONTACT_NAME,
            Columns.CONTACT_EMAIL,
            Columns.CONTACT_PHONE,
            Columns.LAST_UPDATED);

    /**
     * Each step runs when the stored version is below the one that introduced it, so steps
     * accumulate: oldVersion 3 runs both blocks, 10 runs only the second, and 15 or higher runs
     * none. A table made from CREATE_TABLE already has these columns, and SQLite rejects a
     * duplicate ADD COLUMN, so this must not be given a version below 15 for such a table.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 4) {
            // Add the team_ptt_apps_json column for version 4
            db.execSQL(String.format(
                "ALTER TABLE %s ADD COLUMN %s TEXT",
                NAME,
                Columns.TEAM_PTT_APPS_JSON));
        }
        // Both callback columns are added in this one step, so after it completes a table has
        // either both or neither.
        if (oldVersion < 15) {
            // App-to-app callback
            db.execSQL(String.format(
                "ALTER TABLE %s ADD COLUMN %s BOOLEAN",
                NAME,
                Columns.TEAM_APP_TO_APP_CALLBACK_ALLOW_ALL));
            db.execSQL(String.format(
                "ALTER TABLE %s ADD COLUMN %s TEXT",
                NAME,
                Columns.TEAM_APP_TO_APP_CALLBACK_ALLOW_LIST_JSON));
        }
    }

    public static final Uri CONTENT_URI = Uri.parse("content://com.icf.icfsightline.data.item/" + NAME);

    /**
     * Each getter reads the named column from the cursor's current row, so the caller must have
     * moved the cursor onto the record first.
     */
    public String getTeamId(Cursor cursor) { return CursorUtils.getString(cursor, Columns.TEAM_ID); }
    public String getTeamName(Cursor cursor) { return CursorUtils.getString(cursor, Columns.TEAM_NAME); }
    public String getTeamTier(Cursor cursor) { return CursorUtils.getString(cursor, Columns.TEAM_TIER); }
    public String getTeamState(Cursor cursor) { return CursorUtils.getString(cursor, Columns.TEAM_STATE); }
    public String getTeamEmail(Cursor cursor) { return CursorUtils.getString(cursor, Columns.TEAM_EMAIL); }
    public String getTeamApiCalls(Cursor cursor) { return CursorUtils.getString(cursor, Columns.TEAM_API_CALLS); }
    public String getTeamDrs(Cursor cursor) { return CursorUtils.getString(cursor, Columns.TEAM_DRS); }
    public String getTeamTimeZone(Cursor cursor) { return CursorUtils.getString(cursor, Columns.TEAM_TIME_ZONE); }
    public String getTeamLocale(Cursor cursor) { return CursorUtils.getString(cursor, Columns.TEAM_LOCALE); }
    public String getTeamPttAppsJson(Cursor cursor) { return CursorUtils.getString(cursor, Columns.TEAM_PTT_APPS_JSON); }
    public String getUserId(Cursor cursor) { return CursorUtils.getString(cursor, Columns.USER_ID); }
    public String getUsername(Cursor cursor) { return CursorUtils.getString(cursor, Columns.USERNAME); }
    public String getUserRole(Cursor cursor) { return CursorUtils.getString(cursor, Columns.USER_ROLE); }
    /**
     * Boolean columns go through CursorUtils.getBoolean, matching the BOOLEAN declarations for
     * USER_VERIFIED and the allow-all callback flag.
     */
    public boolean getUserVerified(Cursor cursor) { return CursorUtils.getBoolean(cursor, Columns.USER_VERIFIED); }
    public String getUserDrs(Cursor cursor) { return CursorUtils.getString(cursor, Columns.USER_DRS); }
    public String getUserEmail(Cursor cursor) { return CursorUtils.getString(cursor, Columns.USER_EMAIL); }
    public String getUserTimeZone(Cursor cursor) { return CursorUtils.getString(cursor, Columns.USER_TIME_ZONE); }
    public String getUserLocale(Cursor cursor) { return CursorUtils.getString(cursor, Columns.USER_LOCALE); }
    public String getUserFirstName(Cursor cursor) { return CursorUtils.getString(cursor, Columns.USER_FIRST_NAME); }
    public String getUserLastName(Cursor cursor) { return CursorUtils.getString(cursor, Columns.USER_LAST_NAME); }
    public String getUserDisplayName(Cursor cursor) { return CursorUtils.getString(cursor, Columns.USER_DISPLAY_NAME); }
    public String getContactName(Cursor cursor) { return CursorUtils.getString(cursor, Columns.CONTACT_NAME); }
    public String getContactEmail(Cursor cursor) { return CursorUtils.getString(cursor, Columns.CONTACT_EMAIL); }
    public String getContactPhone(Cursor cursor) { return CursorUtils.getString(cursor, Columns.CONTACT_PHONE); }
    /**
     * The column holds epoch milliseconds written from Date.getTime().
     */
    public Date getLastUpdated(Cursor cursor) { return new Date(CursorUtils.getLong(cursor, Columns.LAST_UPDATED)); }
    /**
     * Reads the allow-all flag that the version 15 step of onUpgrade adds.
     */
    public boolean getTeamAppToAppCallbackAllowAll(Cursor cursor) { return CursorUtils.getBoolean(cursor, Columns.TEAM_APP_TO_APP_CALLBACK_ALLOW_ALL); }
    public String getTeamAppToAppCallbackAllowListJson(Cursor cursor) { return CursorUtils.getString(cursor, Columns.TEAM_APP_TO_APP_CALLBACK_ALLOW_LIST_JSON); }

    /**
     * The values hold only LAST_UPDATED, as epoch milliseconds, so no other column is named in
     * this write; a null date throws NullPointerException at getTime().
     */
    public boolean setLastUpdated(Date lastUpdate) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Columns.LAST_UPDATED, lastUpdate.getTime());

        return insertOrUpdate(contentValues);
    }

    /**
     * Parameter order differs from column order: userTimeZone comes before userEmail here, so
     * callers must follow the signature, not the schema. teamAppToAppCallbackAllowAll is a boxed
     * Boolean and may be null, which ContentValues keeps as SQL NULL, while userVerified is
     * primitive and always has a value; lastUpdated must be non-null.
     */
    public boolean setAccountDetails(String teamId, String teamName, String teamTier, String teamState, String teamEmail,
        String teamApiCalls, String teamDrs, String teamTimeZone, String teamLocale, String teamPttAppsJson,
        String userId, String username, String userRole, boolean userVerified, String userDrs, String userTimeZone,
        String userEmail, String userLocale, String userFirstName, String userLastName, String userDisplayName,
        String contactName, String contactEmail, String contactPhone, Date lastUpdated,
        Boolean teamAppToAppCallbackAllowAll, String teamAppToAppCallbackAllowListJson) {

        ContentValues contentValues = new ContentValues();

        // Every data column is put, so each call names all of them, and a null string argument
        // writes NULL to its column.
        contentValues.put(Columns.TEAM_ID, teamId);
        contentValues.put(Columns.TEAM_NAME, teamName);
        contentValues.put(Columns.TEAM_TIER, teamTier);
        contentValues.put(Columns.TEAM_STATE, teamState);
        contentValues.put(Columns.TEAM_EMAIL, teamEmail);
        contentValues.put(Columns.TEAM_API_CALLS, teamApiCalls);
        contentValues.put(Columns.TEAM_DRS, teamDrs);
        contentValues.put(Columns.TEAM_TIME_ZONE, teamTimeZone);
        contentValues.put(Columns.TEAM_LOCALE, teamLocale);
        contentValues.put(Columns.TEAM_PTT_APPS_JSON, teamPttAppsJson);
        contentValues.put(Columns.TEAM_APP_TO_APP_CALLBACK_ALLOW_ALL, teamAppToAppCallbackAllowAll);
        contentValues.put(Columns.TEAM_APP_TO_APP_CALLBACK_ALLOW_LIST_JSON, teamAppToAppCallbackAllowListJson);
        contentValues.put(Columns.USER_ID, userId);
        contentValues.put(Columns.USERNAME, username);
        contentValues.put(Columns.USER_ROLE, userRole);
        contentValues.put(Columns.USER_VERIFIED, userVerified);
        contentValues.put(Columns.USER_DRS, userDrs);
        contentValues.put(Columns.USER_EMAIL, userEmail);
        contentValues.put(Columns.USER_TIME_ZONE, userTimeZone);
        contentValues.put(Columns.USER_LOCALE, userLocale);
        contentValues.put(Columns.USER_FIRST_NAME, userFirstName);
        contentValues.put(Columns.USER_LAST_NAME, userLastName);
        contentValues.put(Columns.USER_DISPLAY_NAME, userDisplayName);
        contentValues.put(Columns.CONTACT_NAME, contactName);
        contentValues.put(Columns.CONTACT_EMAIL, contactEmail);
        contentValues.put(Columns.CONTACT_PHONE, contactPhone);
        // Stored as milliseconds, the form that getLastUpdated turns back into a Date.
        contentValues.put(Columns.LAST_UPDATED, lastUpdated.getTime());

        return insertOrUpdate(contentValues);
    }
}
