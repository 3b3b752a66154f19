/*
 * Keeps the metadata of each data record as a row in a SQLite table, opened through the SQLCipher
 * database classes, while the record's JSON model is kept in a separate file whose name getFileId
 * derives from the id, the format and the snapshot number. One id can have a row in each
 * DataRecordFormat (OPEN, DRAFT, DISPATCHED), and an OPEN record keeps numbered snapshot files;
 * the current number is stored in the row. Reads go through the query methods, and the inbox and
 * drafts queries join a tags table so that parse can split the grouped tags back into a list.
 * Writes go through saveDraftModel, insert, update and delete, which change the row, the JSON file
 * and the tag rows inside one database transaction, then recount the cached inbox and draft totals
 * and notify observers of all five content URIs. onUpgrade migrates older schemas step by step,
 * using per-version helpers in UpgradeHelper that read and write only the columns present at that
 * step.
 */
package com.cytario.prontoforms.data;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.microsoft.appcenter.crashes.Crashes;
import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.DataRecordMetadata.DataRecordFormat;
import com.cytario.forms.QuestionDataType;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.forms.manage.ItemsCountStore;
import com.cytario.prontoforms.NonFatalException;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.api.models.datarecords.Coordinates;
import com.cytario.prontoforms.api.models.datarecords.DataRecordModel;
import com.cytario.prontoforms.api.models.datarecords.DataRecordModelKt;
import com.cytario.prontoforms.api.models.datarecords.DataRecordStatus;
import com.cytario.prontoforms.api.models.datarecords.LegacyDataRecordModel;
import com.cytario.prontoforms.api.models.datarecords.LegacyPage;
import com.cytario.prontoforms.api.models.datarecords.Page;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.datarecords.Row;
import com.cytario.prontoforms.api.models.datarecords.Section;
import com.cytario.prontoforms.api.models.items.DispatchMetadata;
import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.utils.CursorUtils;
import com.cytario.prontoforms.utils.FileUtils;
import com.cytario.prontoforms.utils.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.database.SQLiteDatabase;

import org.slf4j.event.Level;

/**
 * Builds on Table, which provides openReadable, openWritable, getContext, getFile,
 * getFilesDirectory, readFromFile, writeToFile and notifyChange(Uri); these are used here for
 * database and file access.
 */
public class DataRecordsTable extends Table {
    public static final String TABLE_NAME = "datarecords";

    /**
     * All five URIs share one authority, and each path is registered in MATCHER with its match
     * code. notifyChange signals all five after any change, so a cursor registered on any of them
     * is told to re-query.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.icf.icfsightline.data.item/datarecords");
    public static final Uri CONTENT_INBOX_URI = Uri.parse("content://com.icf.icfsightline.data.item/datarecords/inbox");
    public static final Uri CONTENT_DRAFTS_URI = Uri.parse("content://com.icf.icfsightline.data.item/datarecords/drafts");
    public static final Uri CONTENT_INBOX_TAGS_URI = Uri.parse("content://com.icf.icfsightline.data.item/datarecords/inbox_tags");
    public static final Uri CONTENT_DRAFTS_TAGS_URI = Uri.parse("content://com.icf.icfsightline.data.item/datarecords/draft_tags");

    /**
     * Match codes that MATCHER returns and query switches on; any URI without a code makes query
     * return null.
     */
    public static final int DATA_RECORDS = 0;

    public static final int DATA_RECORDS_INBOX = 1;
    public static final int DATA_RECORDS_DRAFTS = 2;
    public static final int INBOX_TAGS = 3;
    public static final int DRAFT_TAGS = 4;

    /**
     * The LEFT JOIN keeps records that have no tags. queryDrafts groups by the qualified data
     * record id, so each record stays one row, and its tags are aggregated through
     * DraftTagsTable.GROUP_CONCAT.
     */
    private static final String JOIN_DRAFT_TAGS_TABLE =
            DataRecordsTable.TABLE_NAME + " LEFT JOIN draft_tags ON " +
                    DataRecordsTable.getFullName(Columns.DATA_RECORD_ID) + " = " +
                    DraftTagsTable.getFullName("_form_id");

    /**
     * Inbox counterpart of JOIN_DRAFT_TAGS_TABLE, grouped the same way in queryInbox.
     */
    private static final String JOIN_INBOX_TAGS_TABLE =
            DataRecordsTable.TABLE_NAME + " LEFT JOIN inbox_tags ON " +
                    DataRecordsTable.getFullName(Columns.DATA_RECORD_ID) + " = " +
                    InboxTagsTable.getFullName("_form_id");

    /**
     * Subquery that selects the ids of records carrying one tag, compared without regard to case,
     * so "Urgent" matches "urgent"; its single ? takes one tag value.
     */
    public static final String DRAFT_TAGS_WHERE_TEMPLATE = String.format(
            "SELECT %s FROM %s WHERE %s COLLATE NOCASE = ?", // case insensitive
            DraftTagsTable.getFullName("_form_id"),
            "draft_tags",
            DraftTagsTable.getFullName("_form_tag")
    );

    /**
     * Same subquery against the inbox tags table; it is used by getInboxTagsWhereClause.
     */
    public static final String INBOX_TAGS_WHERE_TEMPLATE = String.format(
            "SELECT %s FROM %s WHERE %s COLLATE NOCASE = ?",
            InboxTagsTable.getFullName("_form_id"),
            "inbox_tags",
            InboxTagsTable.getFullName("_form_tag")
    );

    /**
     * Builds a selection that keeps only records carrying every one of the given tags. The
     * subquery is repeated once per tag and the copies are joined with INTERSECT, so the caller
     * passes one argument per tag, in order. For example, a size of 3 puts three subqueries joined
     * by two INTERSECTs inside the IN list, and a size of 0 or 1 gives a single subquery.
     */
    @SuppressWarnings("SameParameterValue")
    public static String getDraftTagsWhereClause(int whereArgSize) {
        StringBuilder whereTemplate = new StringBuilder(DRAFT_TAGS_WHERE_TEMPLATE);
        for (int i = 1; i < whereArgSize; i++) {
            whereTemplate.append("INTERSECT ").append(DRAFT_TAGS_WHERE_TEMPLATE);
        }
        return String.format(" %s IN (%s)", DataRecordsTable.getFullName(DataRecordsTable.Columns.DATA_RECORD_ID), whereTemplate.toString());
    }

    /**
     * Inbox counterpart of getDraftTagsWhereClause; it builds the same INTERSECT chain from
     * INBOX_TAGS_WHERE_TEMPLATE.
     */
    @SuppressWarnings("SameParameterValue")
    public static String getInboxTagsWhereClause(int whereArgSize) {
        StringBuilder whereTemplate = new StringBuilder(INBOX_TAGS_WHERE_TEMPLATE);
        for (int i = 1; i < whereArgSize; i++) {
            whereTemplate.append(" INTERSECT ").append(INBOX_TAGS_WHERE_TEMPLATE);
        }
        return String.format(" %s IN (%s)", DataRecordsTable.getFullName(DataRecordsTable.Columns.DATA_RECORD_ID), whereTemplate.toString());
    }

    /**
     * Column names of the datarecords table, with _ID taken from BaseColumns. A row is addressed
     * by DATA_RECORD_ID together with DATA_RECORD_FORMAT, which holds a DataRecordFormat name such
     * as DRAFT, so one id can appear once in each format.
     */
    @SuppressWarnings("deprecation")
    public static class Columns implements BaseColumns {
        public static final String DATA_RECORD_ID = "_data_record_id";
        public static final String CLIENT_UNIQUE_ID = "_client_unique_id";
        public static final String PROTOCOL_VERSION = "_protocol_version";
        public static final String DISPATCHED_ID = "_dispatched_id";
        /**
         * The tag tables also have a column named _form_id. Joined queries must therefore qualify
         * the column through getFullName.
         */
        public static final String FORM_ID = "_form_id";
        public static final String NAME = "_name";
        public static final String TIMESTAMP = "_timestamp";
        public static final String DELETABLE = "_deletable";
        public static final String DECLINED = "_declined";
        public static final String DATA_RECORD_FORMAT = "_data_record_format";
        @Deprecated
        public static final String LOCKED_DOWN = "_locked_down";
        /**
         * Flag column. parse reads the dispatch-metadata columns below only when this flag is
         * true, so stale values in those columns are ignored while it is false.
         */
        public static final String HAS_DISPATCH_METADATA = "_has_dispatch_metadata";
        public static final String DISPATCH_METADATA_NOTES = "_dispatch_metadata_notes";
        public static final String DISPATCH_METADATA_PRIORITY = "_dispatch_metadata_priority";
        public static final String DISPATCH_METADATA_DUE_DATE = "_dispatch_metadata_due_date";
        /**
         * Flag column for the three coordinate columns; parseCoordinates returns null when it is
         * false.
         */
        public static final String HAS_DISPATCH_METADATA_COORDINATES = "_has_dispatch_metadata_coordinates";
        public static final String DISPATCH_METADATA_COORDINATES_LONGITUDE = "_dispatch_metadata_coordinates_longitude";
        public static final String DISPATCH_METADATA_COORDINATES_LATITUDE = "_dispatch_metadata_coordinates_latitude";
        public static final String DISPATCH_METADATA_COORDINATES_ALTITUDE = "_dispatch_metadata_coordinates_altitude";
        public static final String EDIT_REQUESTED = "_edit_requested";
        public static final String CLIENT_VERSION_NAME = "_client_version_name";
        public static final String IN_MEMORY = "_in_memory";
        /**
         * Epoch milliseconds. parse treats a value of 0 or below as no start time.
         */
        public static final String START_TIME = "_start_time";
        /**
         * Current snapshot number of an OPEN record. It is part of that record's file name, e.g.
         * id "abc" with snapshot 2 uses the file "abc-open-2".
         */
        public static final String SNAPSHOT_VERSION = "_snapshot_version";
        public static final String DISPATCHED_TIMESTAMP = "_dispatched_timestamp";
        public static final String STATUS = "_status";
        public static final String SUBMITTED_PROTOCOL_VERSION = "_submitted_protocol_version";
        // Added in v16
        public static final String DISPATCHED_STATUS = "_dispatched_status";
    }

    /**
     * Shared by matches and query; it is filled once in the static block below.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("com.icf.icfsightline.data.item", "datarecords", DATA_RECORDS);
        MATCHER.addURI("com.icf.icfsightline.data.item", "datarecords/inbox", DATA_RECORDS_INBOX);
        MATCHER.addURI("com.icf.icfsightline.data.item", "datarecords/drafts", DATA_RECORDS_DRAFTS);
        MATCHER.addURI("com.icf.icfsightline.data.item", "datarecords/inbox_tags", INBOX_TAGS);
        MATCHER.addURI("com.icf.icfsightline.data.item", "datarecords/draft_tags", DRAFT_TAGS);
    }

    /**
     * Schema for fresh installs. It must end up equal to what onUpgrade builds step by step, with
     * the same types, so that both paths give one schema. Each %s is filled in order from the
     * argument list, so adding a column needs a new typed placeholder and a new argument at the
     * same position. Booleans are stored as INTEGER and coordinates as DOUBLE.
     */
    private static final String CREATE_TABLE = String.format(
            "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s INTEGER, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s DOUBLE, %s DOUBLE, %s DOUBLE, %s INTEGER, %s TEXT, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s TEXT );",
            TABLE_NAME,
            BaseColumns._ID,
            Columns.DATA_RECORD_ID,
            Columns.CLIENT_UNIQUE_ID,
            Columns.PROTOCOL_VERSION,
            Columns.DISPATCHED_ID,
            Columns.FORM_ID,
            Columns.NAME,
            Columns.TIMESTAMP,
            Columns.DELETABLE,
            Columns.DECLINED,
            Columns.DATA_RECORD_FORMAT,
            Columns.LOCKED_DOWN,
            Columns.HAS_DISPATCH_METADATA,
            Columns.DISPATCH_METADATA_NOTES,
            Columns.DISPATCH_METADATA_PRIORITY,
            Columns.DISPATCH_METADATA_DUE_DATE,
            Columns.HAS_DISPATCH_METADATA_COORDINATES,
            Columns.DISPATCH_METADATA_COORDINATES_LONGITUDE,
            Columns.DISPATCH_METADATA_COORDINATES_LATITUDE,
            Columns.DISPATCH_METADATA_COORDINATES_ALTITUDE,
            Columns.EDIT_REQUESTED,
            Columns.CLIENT_VERSION_NAME,
            Columns.IN_MEMORY,
            Columns.START_TIME,
            Columns.SNAPSHOT_VERSION,
            Columns.DISPATCHED_TIMESTAMP,
            Columns.STATUS,
            Columns.SUBMITTED_PROTOCOL_VERSION,
            Columns.DISPATCHED_STATUS
    );

    /**
     * Qualifies a column with the table name. Joins need this, because both this table and the tag
     * tables have a _form_id column. Example: DATA_RECORD_ID becomes
     * "datarecords._data_record_id".
     */
    public static String getFullName(String column) {
        return TABLE_NAME + "." + column;
    }

    /**
     * The inbox tags table serves records that have a dispatched id and the draft tags table
     * serves the rest; insert, update and delete choose one of them from the metadata's dispatched
     * state.
     */
    private TagsTable mInboxTagsTable;
    private TagsTable mDraftTagsTable;
    /**
     * Cache of the inbox, draft and inbox-draft totals. This initializer runs after the Table
     * constructor has returned, so getContext() is called once the superclass has been set up.
     */
    private ItemsCountStore mItemsCountStore = new ItemsCountStore(getContext());

    /**
     * The draft tags table comes before the inbox tags table in the parameter list, which is the
     * reverse of the field order above.
     */
    public DataRecordsTable(DatabaseHelper databaseHelper, TagsTable draftTagsTable, TagsTable inboxTagsTable) {
        super(databaseHelper, TABLE_NAME);

        mDraftTagsTable = draftTagsTable;
        mInboxTagsTable = inboxTagsTable;
    }

    /**
     * Computes a count only when the store holds none for that type, so counts cached on an
     * earlier run are kept. Each computation runs a full query and counts its rows.
     */
    public void initItemsCount() {
        if (!mItemsCountStore.countExists(ItemsCountStore.ItemType.INBOX)) {
            updateInboxCount();
        }
        if (!mItemsCountStore.countExists(ItemsCountStore.ItemType.DRAFT)) {
            updateDraftCount();
        }
        if (!mItemsCountStore.countExists(ItemsCountStore.ItemType.INBOX_DRAFT)) {
            updateInboxDraftCount();
        }
    }

    /**
     * Any of the five registered paths under the authority matches; all other URIs do not.
     */
    @Override
    public boolean matches(Uri uri) {
        return MATCHER.match(uri) != UriMatcher.NO_MATCH;
    }

    /**
     * Creates the current schema directly, so a fresh install runs none of the onUpgrade steps.
     */
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE);
    }

    /**
     * Runs, in ascending order, every step numbered above oldVersion. For example, a database at
     * version 2 passes through every step from 3 to 16, while one at 15 passes only through step
     * 16. Each step assumes the schema left by the earlier steps, so a new step must go at the
     * end.
     */
    public void onUpgrade(SQLiteDatabase database, int oldVersion) {
        // Rebuilds the table. Rows are moved to a temporary table, and each record's JSON is
        // merged with its pages from the datarecords_pages table into one LegacyDataRecordModel,
        // which insert writes to a file. Both old tables are then dropped. Unlike the step for
        // version 5, this step is not wrapped in its own transaction.
        if (oldVersion < 3) {
            try {
                // Rename old table
                String oldTableName = TABLE_NAME + "_temp";
                database.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + oldTableName);

                // Create new table with new schema
                UpgradeHelper.V3.onCreate(database);

                // Child table that holds each record's pages as separate rows; list reads them by
                // record id.
                ChildTable dataRecordPagesTable = new ChildTable("datarecords_pages");

                Cursor cursor = null;
                try {
                    // Read from old table and copy data into new table
                    cursor = database.query(oldTableName, null, null, null, null, null, null);

                    while (cursor.moveToNext()) {
                        // Reads the row with the columns of the version 3 schema; an unknown
                        // format name makes valueOf throw, which aborts the whole step.
                        DataRecordMetadata dataRecordMetadata = UpgradeHelper.V3.parse(cursor);

                        // Legacy payload format:
                        // [_json] -> list<com.cytario.prontoforms.api.models.datarecords.Page>
                        LegacyDataRecordModel legacyDataRecordModel = JsonUtils.fromJson(
                                CursorUtils.getString(cursor, "_json"), LegacyDataRecordModel.class);

                        // Model the legacy payload with list<com.cytario.prontoforms.api.models.datarecords.Page>
                        List<LegacyPage> legacyPages = dataRecordPagesTable.list(database, dataRecordMetadata.getId(), LegacyPage.class);
                        // The pages kept in the child table replace whatever pages the JSON in the
                        // _json column held.
                        legacyDataRecordModel.setPages(legacyPages);

                        // [_json] -> com.cytario.prontoforms.api.models.datarecords.DataRecordModel [[modeled after list<legacy.Pages>]]
                        UpgradeHelper.V3.insert(this, database, dataRecordMetadata, legacyDataRecordModel);
                    }
                } finally {
                    // The cursor is closed even if a row fails, before the exception is rethrown
                    // below.
                    IOUtils.closeQuietly(cursor);
                }

                // Remove old table
                database.execSQL("DROP TABLE " + oldTableName);
                // The pages table is dropped only after every record has been copied, since each
                // record's pages are read from it.
                database.execSQL("DROP TABLE " + "datarecords_pages");
            } catch (Exception e) {
                // Wraps any failure in an unchecked exception, so it propagates out of onUpgrade
                // instead of being logged and ignored.
                throw new RuntimeException("DataRecords table upgrade failed", e);
            }
        }

        if (oldVersion < 4) {
            // _notes has no constant in Columns. The rebuild for version 5 does not copy it, so it
            // exists only between these two steps.
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + "_notes" + " TEXT");
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Columns.EDIT_REQUESTED + " INTEGER");
        }

        if (oldVersion < 5) {
            // Rename, create, copy and drop run in one transaction. If any of them throws,
            // endTransaction runs without setTransactionSuccessful, and the old table is restored
            // by the rollback.
            database.beginTransaction();
            try {
                // Rename old table
                String oldTableName = TABLE_NAME + "_temp";
                database.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + oldTableName);

                // Create new table with new schema
                UpgradeHelper.V5.onCreate(database);

                // Copy all rows from old table to new table with updated schema
                UpgradeHelper.V5.copyRows(database, oldTableName);

                // Remove old table
                database.execSQL("DROP TABLE " + oldTableName);

                // Marks the transaction for commit only after the old table has been dropped.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                throw new RuntimeException("DataRecords table upgrade failed", e);
            } finally {
                database.endTransaction();
            }
        }

        if (oldVersion < 7) {
            // Existing rows get NULL here, and parse reads that NULL as a null client version
            // name.
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT", TABLE_NAME, Columns.CLIENT_VERSION_NAME));
        }

        if (oldVersion < 8) {
            // Existing rows get NULL, and parse reads that NULL as not in memory.
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", TABLE_NAME, Columns.IN_MEMORY));
        }

        if (oldVersion < 9) {
            // Adds the snapshot column with default 0. It then renames each OPEN record's file to
            // the name getOpenDraftFileId builds for snapshot 0, and moves DRAFT rows that have a
            // dispatched id to the DISPATCHED format.
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", TABLE_NAME, Columns.SNAPSHOT_VERSION));

            Cursor cursor = database.query(
                    TABLE_NAME,
                    null,
                    Columns.DATA_RECORD_FORMAT + " = ?",
                    new String[]{DataRecordMetadata.DataRecordFormat.OPEN.name()},
                    null, null, null, null
            );
            while (cursor.moveToNext()) {
                String dataRecordId = CursorUtils.getString(cursor, Columns.DATA_RECORD_ID);
                File oldFile = getFile(dataRecordId + "-open");
                // Example: for id "abc" the file "abc-open" is renamed to "abc-open-0", which
                // matches getFileId("abc", OPEN, 0).
                String newFileName = oldFile.getPath() + "-0"; // snapshot version suffix
                //noinspection ResultOfMethodCallIgnored
                oldFile.renameTo(new File(newFileName));
            }

            // After this update, a DRAFT row without a dispatched id is a local draft, and a row
            // with one is DISPATCHED. queryDrafts and queryInbox rely on this split.
            database.execSQL("UPDATE " + TABLE_NAME + " SET " + Columns.DATA_RECORD_FORMAT + "='" + DataRecordMetadata.DataRecordFormat.DISPATCHED.name() + "' WHERE " + Columns.DATA_RECORD_FORMAT + "='" + DataRecordMetadata.DataRecordFormat.DRAFT.name() + "' AND " + Columns.DISPATCHED_ID + " IS NOT NULL");
        }

        if (oldVersion < 10) {
            // Existing rows get NULL here, and parse reads that NULL as no start time.
            database.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s INTEGER", TABLE_NAME, Columns.START_TIME));
        }

        if (oldVersion < 11) {
            // The new column defaults to 0, so records not covered by the update below read a
            // dispatched timestamp of 0.
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Columns.DISPATCHED_TIMESTAMP + " INTEGER DEFAULT 0");
            // For dispatched rows, both assignments in this single UPDATE read the row as it was
            // before the update. DISPATCHED_TIMESTAMP therefore receives the old TIMESTAMP before
            // TIMESTAMP is set to 0.
            database.execSQL("UPDATE " + TABLE_NAME + " SET " + Columns.DISPATCHED_TIMESTAMP + " = " + Columns.TIMESTAMP + ", " + Columns.TIMESTAMP + " = 0 " +
                    "WHERE " + Columns.DATA_RECORD_FORMAT + " = '" + DataRecordMetadata.DataRecordFormat.DISPATCHED.name() + "' AND " + Columns.DISPATCHED_ID + " IS NOT NULL");
        }

        if (oldVersion < 12) {
            // Removes records stored with the format name DITTO: each record's JSON file is
            // deleted first, then all such rows are deleted together. The query reads only the id
            // column.
            try (Cursor cursor = database.query(TABLE_NAME, new String[]{ Columns.DATA_RECORD_ID }, Columns.DATA_RECORD_FORMAT + " = ?", new String[]{ "DITTO" }, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    String dataRecordId = cursor.getString(cursor.getColumnIndex(Columns.DATA_RECORD_ID));

                    // The file location is built here from the database path: "<database
                    // path>-files/datarecords/<id>".
                    String filesDirPath = database.getPath() + "-files";
                    File filesDir = new File(filesDirPath);
                    File dataRecordsDir = new File(filesDir, "datarecords");
                    File jsonFile = new File(dataRecordsDir, dataRecordId);
                    //noinspection ResultOfMethodCallIgnored
                    jsonFile.delete();
                }
            }
            // Runs after the cursor is closed, so the rows are deleted only once all their files
            // have been visited.
            database.delete(TABLE_NAME, Columns.DATA_RECORD_FORMAT + " = ?", new String[]{ "DITTO" });
        }

        if (oldVersion < 13) {
            // Migrates the JSON models of non-dispatched records to the current model; see V13.
            UpgradeHelper.V13.onUpgrade(database, this);
        }

        if (oldVersion < 14) {
            // Adds STATUS and changes duration answers from milliseconds to seconds; see V14.
            UpgradeHelper.V14.onUpgrade(database, this);
        }

        if (oldVersion < 15) {
            // Existing rows get NULL, and parse reads that NULL as no submitted protocol version.
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Columns.SUBMITTED_PROTOCOL_VERSION + " TEXT");
        }

        if (oldVersion < 16) {
            // Adds DISPATCHED_STATUS and fills it in for dispatched records; see V16.
            UpgradeHelper.V16.onUpgrade(database, this);
        }
    }

    /**
     * Each nested class keeps schema, parsing and ContentValues code limited to the columns that
     * exist at its step. The top-level parse and makeContentValues also touch later columns, such
     * as STATUS, which do not exist yet when the version 13 step runs.
     */
    private static class UpgradeHelper {
        /**
         * Helpers for the version 3 rebuild. Its schema ends at LOCKED_DOWN.
         */
        private static class V3 {
            /**
             * The table created here has only the first twelve columns of the current schema;
             * later steps add the rest.
             */
            private static void onCreate(SQLiteDatabase db) {
                final String CREATE_TABLE = String.format(
                        "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s INTEGER, %s TEXT, %s INTEGER );",
                        TABLE_NAME,
                        BaseColumns._ID,
                        Columns.DATA_RECORD_ID,
                        Columns.CLIENT_UNIQUE_ID,
                        Columns.PROTOCOL_VERSION,
                        Columns.DISPATCHED_ID,
                        Columns.FORM_ID,
                        Columns.NAME,
                        Columns.TIMESTAMP,
                        Columns.DELETABLE,
                        Columns.DECLINED,
                        Columns.DATA_RECORD_FORMAT,
                        Columns.LOCKED_DOWN
                );

                db.execSQL(CREATE_TABLE);
            }

            /**
             * Reads only the version 3 columns. The timestamp is read as a long, and the deletable
             * and declined flags as booleans.
             */
            private static DataRecordMetadata parse(Cursor cursor) {
                String dataRecordId = CursorUtils.getString(cursor, Columns.DATA_RECORD_ID);
                String clientUniqueId = CursorUtils.getString(cursor, Columns.CLIENT_UNIQUE_ID);
                String protocolVersion = CursorUtils.getString(cursor, Columns.PROTOCOL_VERSION);
                String dispatchedId = CursorUtils.getString(cursor, Columns.DISPATCHED_ID);
                String formId = CursorUtils.getString(cursor, Columns.FORM_ID);
                String name = CursorUtils.getString(cursor, Columns.NAME);
                // Version 3 rows read the timestamp as a long.
                long timestamp = CursorUtils.getLong(cursor, Columns.TIMESTAMP);
                boolean deletable = CursorUtils.getBoolean(cursor, Columns.DELETABLE);
                boolean declined = CursorUtils.getBoolean(cursor, Columns.DECLINED);
                DataRecordFormat dataRecordFormat = DataRecordFormat.valueOf(CursorUtils.getString(cursor, Columns.DATA_RECORD_FORMAT));

                DataRecordMetadata dataRecordMetadata = new DataRecordMetadata(dataRecordId,
                        clientUniqueId,
                        dataRecordFormat,
                        formId,
                        name,
                        timestamp,
                        protocolVersion);

                dataRecordMetadata.setDispatchedId(dispatchedId);
                dataRecordMetadata.setDeletable(deletable);
                dataRecordMetadata.setDeclined(declined);

                return dataRecordMetadata;
            }

            /**
             * Writes only version 3 columns and never sets LOCKED_DOWN, so that column stays NULL
             * in the migrated rows.
             */
            private static ContentValues makeContentValues(DataRecordMetadata dataRecordMetadata) {
                ContentValues contentValues = new ContentValues();

                contentValues.put(Columns.DATA_RECORD_ID, dataRecordMetadata.getId());
                contentValues.put(Columns.CLIENT_UNIQUE_ID, dataRecordMetadata.getClientUniqueId());
                contentValues.put(Columns.PROTOCOL_VERSION, dataRecordMetadata.getProtocolVersion());
                contentValues.put(Columns.DISPATCHED_ID, dataRecordMetadata.getDispatchedId());
                contentValues.put(Columns.FORM_ID, dataRecordMetadata.getFormId());
                contentValues.put(Columns.NAME, dataRecordMetadata.getName());
                contentValues.put(Columns.TIMESTAMP, dataRecordMetadata.getTimestamp());
                contentValues.put(Columns.DELETABLE, CursorUtils.toInt(dataRecordMetadata.isDeletable()));
                contentValues.put(Columns.DECLINED, CursorUtils.toInt(dataRecordMetadata.isDeclined()));
                contentValues.put(Columns.DATA_RECORD_FORMAT, dataRecordMetadata.getFormat().name());

                return contentValues;
            }

            /**
             * Reuses the table's transactional insert, passing the serialized legacy model as the
             * JSON to write and content values that hold only version 3 columns.
             */
            private static void insert(DataRecordsTable dataRecordsTable, SQLiteDatabase database, DataRecordMetadata dataRecordMetadata, LegacyDataRecordModel model) throws IOException {
                dataRecordsTable.insert(database, dataRecordMetadata, JsonUtils.toJson(model), TABLE_NAME, makeContentValues(dataRecordMetadata));
            }
        }

        /**
         * Helpers for the version 5 rebuild. The schema adds the dispatch-metadata columns and
         * EDIT_REQUESTED but has no _notes column.
         */
        private static class V5 {
            private static void onCreate(SQLiteDatabase db) {
                final String CREATE_TABLE = String.format(
                        "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s INTEGER, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s DOUBLE, %s DOUBLE, %s DOUBLE, %s INTEGER );",
                        TABLE_NAME,
                        BaseColumns._ID,
                        Columns.DATA_RECORD_ID,
                        Columns.CLIENT_UNIQUE_ID,
                        Columns.PROTOCOL_VERSION,
                        Columns.DISPATCHED_ID,
                        Columns.FORM_ID,
                        Columns.NAME,
                        Columns.TIMESTAMP,
                        Columns.DELETABLE,
                        Columns.DECLINED,
                        Columns.DATA_RECORD_FORMAT,
                        Columns.LOCKED_DOWN,
                        Columns.HAS_DISPATCH_METADATA,
                        Columns.DISPATCH_METADATA_NOTES,
                        Columns.DISPATCH_METADATA_PRIORITY,
                        Columns.DISPATCH_METADATA_DUE_DATE,
                        Columns.HAS_DISPATCH_METADATA_COORDINATES,
                        Columns.DISPATCH_METADATA_COORDINATES_LONGITUDE,
                        Columns.DISPATCH_METADATA_COORDINATES_LATITUDE,
                        Columns.DISPATCH_METADATA_COORDINATES_ALTITUDE,
                        Columns.EDIT_REQUESTED
                );

                db.execSQL(CREATE_TABLE);
            }

            /**
             * Copies the rows with one INSERT ... SELECT and keeps the _ID values. The new
             * dispatch-metadata columns stay NULL, so HAS_DISPATCH_METADATA reads as false, and
             * _notes is left behind in the table that is dropped next.
             */
            private static void copyRows(SQLiteDatabase database, String fromTableName) {
                final String SQL = "INSERT INTO " + TABLE_NAME + "(" +
                        BaseColumns._ID + ", " +
                        Columns.DATA_RECORD_ID + ", " +
                        Columns.CLIENT_UNIQUE_ID + ", " +
                        Columns.PROTOCOL_VERSION + ", " +
                        Columns.DISPATCHED_ID + ", " +
                        Columns.FORM_ID + ", " +
                        Columns.NAME + ", " +
                        Columns.TIMESTAMP + ", " +
                        Columns.DELETABLE + ", " +
                        Columns.DECLINED + ", " +
                        Columns.DATA_RECORD_FORMAT + ", " +
                        Columns.LOCKED_DOWN + ", " +
                        Columns.EDIT_REQUESTED +
                        ")" +
                        "SELECT " +
                        BaseColumns._ID + ", " +
                        Columns.DATA_RECORD_ID + ", " +
                        Columns.CLIENT_UNIQUE_ID + ", " +
                        Columns.PROTOCOL_VERSION + ", " +
                        Columns.DISPATCHED_ID + ", " +
                        Columns.FORM_ID + ", " +
                        Columns.NAME + ", " +
                        Columns.TIMESTAMP + ", " +
                        Columns.DELETABLE + ", " +
                        Columns.DECLINED + ", " +
                        Columns.DATA_RECORD_FORMAT + ", " +
                        Columns.LOCKED_DOWN + ", " +
                        Columns.EDIT_REQUESTED +
                        " FROM " + fromTableName + ";";

                database.execSQL(SQL);
            }
        }

        /**
         * Converts the JSON of non-dispatched records whose protocol version is older than 5.14
         * from the legacy model to the current DataRecordModel.
         */
        private static class V13 {
            private static final String TABLE_NAME = DataRecordsTable.TABLE_NAME;

            /**
             * Each record is converted inside its own try. A failure is logged and reported to App
             * Center Crashes as a NonFatalException, and the loop goes on; the transaction still
             * commits with the records that succeeded. The row gets the new protocol version only
             * after the file has been rewritten, so a failed record keeps its old version.
             */
            private static void onUpgrade(SQLiteDatabase db, Table dataRecordsTable) {
                final String whereClause = Columns.DATA_RECORD_FORMAT + " != ?";
                // Every format except DISPATCHED is converted, so OPEN and DRAFT rows both go
                // through this step.
                final String[] params = new String[]{ DataRecordFormat.DISPATCHED.name() };

                try {
                    db.beginTransaction();

                    try (Cursor cursor = db.query(TABLE_NAME, null, whereClause, params, null, null, null, null)) {
                        while (cursor.moveToNext()) {
                            DataRecordMetadata dataRecordMetadata = null;
                            try {

                                dataRecordMetadata = UpgradeHelper.V13.parse(cursor);

                                // Records at 5.14 or newer are skipped, so running this step again
                                // leaves records that are already converted unchanged.
                                if (dataRecordMetadata.isProtocolVersionOlderThan("5.14")) {
                                    // Changed on the in-memory metadata first, so the metadata
                                    // passed to toCurrentModel and the update below both carry
                                    // 5.14.
                                    dataRecordMetadata.setProtocolVersion("5.14");

                                    // An OPEN record resolves to its current snapshot file, and
                                    // any other record to the file named by its id alone.
                                    final String fileId = DataRecordsTable.getFileId(dataRecordMetadata.getId(), dataRecordMetadata.getFormat(), dataRecordMetadata.getSnapshotVersion());
                                    String dataRecordJson = dataRecordsTable.readFromFile(fileId);

                                    LegacyDataRecordModel legacyDataRecordModel = JsonUtils.fromJson(dataRecordJson, LegacyDataRecordModel.class);

                                    // The current model is built from the legacy model, the
                                    // metadata and the user id from the account details held by
                                    // ApplicationStore.
                                    DataRecordModel currentDataRecordModel = DataRecordModelKt.toCurrentModel(legacyDataRecordModel, dataRecordMetadata, ApplicationStore.getInstance().getAccountDetails().getUserId());

                                    dataRecordsTable.writeToFile(fileId, JsonUtils.toJson(currentDataRecordModel));
                                    // Rewrites the row with version 13 columns only, matched by id
                                    // and format, as the rest of the table does.
                                    db.update(TABLE_NAME, makeContentValues(dataRecordMetadata), Columns.DATA_RECORD_ID + " = ? AND " + Columns.DATA_RECORD_FORMAT + " = ?", new String[]{dataRecordMetadata.getId(), dataRecordMetadata.getFormat().name()});
                                }
                            } catch (Exception e) {
                                String message = "Failed to convert data record model with ID: " + (dataRecordMetadata != null ? dataRecordMetadata.getId() : "N/A");
                                LogUtils.log(DataRecordsTable.class, Level.ERROR, message, e);
                                Crashes.trackError(new NonFatalException(message, e));
                            }
                        }
                        // Reached only after the loop has finished, so the commit covers every
                        // record that converted successfully.
                        db.setTransactionSuccessful();
                    }
                } finally {
                    // Always ends the transaction, which rolls it back if the query or the loop
                    // threw before the commit was marked.
                    db.endTransaction();
                }
            }

            /**
             * Reads the columns as they stand at version 13, without STATUS or
             * SUBMITTED_PROTOCOL_VERSION.
             */
            private static DataRecordMetadata parse(Cursor cursor) {
                String dataRecordId = CursorUtils.getString(cursor, Columns.DATA_RECORD_ID);
                String clientUniqueId = CursorUtils.getString(cursor, Columns.CLIENT_UNIQUE_ID);
                String protocolVersion = CursorUtils.getString(cursor, Columns.PROTOCOL_VERSION);
                String dispatchedId = CursorUtils.getString(cursor, Columns.DISPATCHED_ID);
                String formId = CursorUtils.getString(cursor, Columns.FORM_ID);
                String name = CursorUtils.getString(cursor, Columns.NAME);
                long timestamp = CursorUtils.getLong(cursor, Columns.TIMESTAMP);
                boolean deletable = CursorUtils.getBoolean(cursor, Columns.DELETABLE);
                boolean declined = CursorUtils.getBoolean(cursor, Columns.DECLINED);
                DataRecordFormat dataRecordFormat = DataRecordFormat.valueOf(CursorUtils.getString(cursor, Columns.DATA_RECORD_FORMAT));
                boolean editRequested = CursorUtils.getBoolean(cursor, Columns.EDIT_REQUESTED);
                String clientVersionName = CursorUtils.getString(cursor, Columns.CLIENT_VERSION_NAME);
                boolean inMemory = CursorUtils.getBoolean(cursor, Columns.IN_MEMORY);

                long startTimeMillis = CursorUtils.getLong(cursor, Columns.START_TIME);
                // A start time of 0, which is also what an unset column gives, becomes null
                // instead of the epoch.
                Date startTime = startTimeMillis > 0 ? new Date(startTimeMillis) : null;

                long dispatchedTimestamp = CursorUtils.getLong(cursor, Columns.DISPATCHED_TIMESTAMP);

                int snapshotVersion = CursorUtils.getInt(cursor, Columns.SNAPSHOT_VERSION);

                DataRecordMetadata dataRecordMetadata = new DataRecordMetadata(
                        dataRecordId,
                        clientUniqueId,
                        dataRecordFormat,
                        formId,
                        name,
                        timestamp,
                        protocolVersion
                );
                dataRecordMetadata.setDispatchedId(dispatchedId);
                dataRecordMetadata.setDeletable(deletable);
                dataRecordMetadata.setDeclined(declined);
                dataRecordMetadata.setEditRequested(editRequested);
                dataRecordMetadata.setClientVersionName(clientVersionName);
                dataRecordMetadata.setInMemory(inMemory);
                dataRecordMetadata.setStartTime(startTime);
                dataRecordMetadata.setSnapshotVersion(snapshotVersion);
                dataRecordMetadata.setDispatchedTimestamp(dispatchedTimestamp);
                dataRecordMetadata.setDispatchMetadata(parseDispatchMetadata(cursor));

                // The _tags column exists only in joined, grouped cursors, so queries on the plain
                // table skip this block. The grouped value is split on commas, e.g. "red,blue"
                // becomes ["red", "blue"].
                if (CursorUtils.containsColumn(cursor, "_tags") && !CursorUtils.isNull(cursor, "_tags")) {
                    String tags = CursorUtils.getString(cursor, "_tags");
                    dataRecordMetadata.setTags(Arrays.asList(tags.split(",")));
                }

                return dataRecordMetadata;
            }

            /**
             * Returns null when the flag is false. The status passed to DispatchMetadata is always
             * null here, because the status column does not exist yet at this step.
             */
            private static DispatchMetadata parseDispatchMetadata(Cursor cursor) {
                boolean hasDispatchMetadata = CursorUtils.getBoolean(cursor, Columns.HAS_DISPATCH_METADATA);

                if (hasDispatchMetadata) {
                    String notes = CursorUtils.getString(cursor, Columns.DISPATCH_METADATA_NOTES);
                    String priority = CursorUtils.getString(cursor, Columns.DISPATCH_METADATA_PRIORITY);
                    long l = CursorUtils.getLong(cursor, Columns.DISPATCH_METADATA_DUE_DATE);
                    // A stored due date of 0 is read as no due date.
                    Long dueDate = l != 0 ? l : null;
                    Coordinates coordinates = parseCoordinates(cursor);

                    return new DispatchMetadata(notes, priority, dueDate, coordinates, null);
                } else {
                    return null;
                }
            }

            private static Coordinates parseCoordinates(Cursor cursor) {
                boolean hasCoordinates = CursorUtils.getBoolean(cursor, Columns.HAS_DISPATCH_METADATA_COORDINATES);

                if (hasCoordinates) {
                    double longitude = CursorUtils.getDouble(cursor, Columns.DISPATCH_METADATA_COORDINATES_LONGITUDE);
                    double latitude = CursorUtils.getDouble(cursor, Columns.DISPATCH_METADATA_COORDINATES_LATITUDE);
                    double altitude = CursorUtils.getDouble(cursor, Columns.DISPATCH_METADATA_COORDINATES_ALTITUDE);

                    return new Coordinates(longitude, latitude, altitude);
                } else {
                    return null;
                }
            }


            /**
             * START_TIME is put only when a start time is set. When it is not, the update leaves
             * the stored value in place instead of clearing it.
             */
            private static ContentValues makeContentValues(DataRecordMetadata dataRecordMetadata) {
                ContentValues contentValues = new ContentValues();

                contentValues.put(Columns.DATA_RECORD_ID, dataRecordMetadata.getId());
                contentValues.put(Columns.CLIENT_UNIQUE_ID, dataRecordMetadata.getClientUniqueId());
                contentValues.put(Columns.PROTOCOL_VERSION, dataRecordMetadata.getProtocolVersion());
                contentValues.put(Columns.DISPATCHED_ID, dataRecordMetadata.getDispatchedId());
                contentValues.put(Columns.FORM_ID, dataRecordMetadata.getFormId());
                contentValues.put(Columns.NAME, dataRecordMetadata.getName());
                contentValues.put(Columns.TIMESTAMP, dataRecordMetadata.getTimestamp());
                contentValues.put(Columns.DELETABLE, CursorUtils.toInt(dataRecordMetadata.isDeletable()));
                contentValues.put(Columns.DECLINED, CursorUtils.toInt(dataRecordMetadata.isDeclined()));
                contentValues.put(Columns.DATA_RECORD_FORMAT, dataRecordMetadata.getFormat().name());

                populateDispatchMetadata(contentValues, dataRecordMetadata.getDispatchMetadata());

                contentValues.put(Columns.EDIT_REQUESTED, CursorUtils.toInt(dataRecordMetadata.isEditRequested()));
                contentValues.put(Columns.CLIENT_VERSION_NAME, dataRecordMetadata.getClientVersionName());
                // The boolean is stored as SQLite's integer 0 or 1, the same as the other flags.
                contentValues.put(Columns.IN_MEMORY, dataRecordMetadata.isInMemory());

                if (dataRecordMetadata.getStartTime() != null) {
                    contentValues.put(Columns.START_TIME, dataRecordMetadata.getStartTime().getTime());
                }

                contentValues.put(Columns.SNAPSHOT_VERSION, dataRecordMetadata.getSnapshotVersion());
                contentValues.put(Columns.DISPATCHED_TIMESTAMP, dataRecordMetadata.getDispatchedTimestamp());

                return contentValues;
            }

            /**
             * With no dispatch metadata only the flag is written as false. On an update the old
             * notes, priority, due date and coordinates stay in their columns, and parse ignores
             * them because of the flag.
             */
            private static void populateDispatchMetadata(ContentValues contentValues, DispatchMetadata dispatchMetadata) {
                if (dispatchMetadata == null) {
                    contentValues.put(Columns.HAS_DISPATCH_METADATA, false);
                } else {
                    contentValues.put(Columns.HAS_DISPATCH_METADATA, true);
                    contentValues.put(Columns.DISPATCH_METADATA_NOTES, dispatchMetadata.getNotes());
                    contentValues.put(Columns.DISPATCH_METADATA_PRIORITY, dispatchMetadata.getPriority());
                    contentValues.put(Columns.DISPATCH_METADATA_DUE_DATE, dispatchMetadata.getDueDate());

                    populateDispatchMetadataCoordinates(contentValues, dispatchMetadata.getCoordinates());
                }
            }

            /**
             * Coordinates follow the same pattern: only the flag is written when they are null,
             * and the three values are written otherwise.
             */
            private static void populateDispatchMetadataCoordinates(ContentValues contentValues, Coordinates coordinates) {
                if (coordinates == null) {
                    contentValues.put(Columns.HAS_DISPATCH_METADATA_COORDINATES, false);
                } else {
                    contentValues.put(Columns.HAS_DISPATCH_METADATA_COORDINATES, true);
                    contentValues.put(Columns.DISPATCH_METADATA_COORDINATES_LONGITUDE, coordinates.getLongitude());
                    contentValues.put(Columns.DISPATCH_METADATA_COORDINATES_LATITUDE, coordinates.getLatitude());
                    contentValues.put(Columns.DISPATCH_METADATA_COORDINATES_ALTITUDE, coordinates.getAltitude());
                }
            }
        }

        /**
         * Adds STATUS and rewrites the JSON of each non-dispatched record so that duration answers
         * hold seconds instead of milliseconds.
         */
        private static class V14 {
            private static final String TABLE_NAME = DataRecordsTable.TABLE_NAME;

            /**
             * Unlike the version 13 step, this step runs without an explicit transaction. Each
             * record's failure is logged and reported to Crashes, and the loop continues. Each run
             * divides the stored durations again, so this step relies on running once per record.
             */
            private static void onUpgrade(SQLiteDatabase db, Table dataRecordsTable) {
                final String[] args = { DataRecordFormat.DISPATCHED.name() };
                final String where = Columns.DATA_RECORD_FORMAT + " != ?";
                // The column is added before the records are read, though V14.parse does not read
                // it yet.
                db.execSQL("ALTER TABLE " + DataRecordsTable.TABLE_NAME + " ADD COLUMN " + Columns.STATUS + " TEXT");

                try (Cursor cursor = db.query(DataRecordsTable.TABLE_NAME, null, where, args, null, null, null, null)) {
                    while (cursor.moveToNext()) {
                        DataRecordMetadata dataRecordMetadata = null;
                        try {
                            dataRecordMetadata = UpgradeHelper.V14.parse(cursor);

                            // replace model duration answer from milliseconds to seconds
                            final String fileId = DataRecordsTable.getFileId(dataRecordMetadata.getId(), dataRecordMetadata.getFormat(), dataRecordMetadata.getSnapshotVersion());
                            final String dataRecordJson = dataRecordsTable.readFromFile(fileId);
                            // Parsed as the current model, since the version 13 step has already
                            // converted these records.
                            final DataRecordModel dataRecordModel = JsonUtils.fromJson(dataRecordJson, DataRecordModel.class);
                            // A model without pages is written back unchanged.
                            if (dataRecordModel.getPages() != null) {
                                convertDurationToSeconds(dataRecordModel.getPages());
                            }
                            // The file is rewritten in place under the same id; the row is not
                            // touched by this step.
                            dataRecordsTable.writeToFile(fileId, JsonUtils.toJson(dataRecordModel));
                        } catch (Exception e) {
                            String message = "Failed to replace data record duration answer from milliseconds to seconds with ID: " + (dataRecordMetadata != null ? dataRecordMetadata.getId() : "N/A");
                            LogUtils.log(DataRecordsTable.class, Level.ERROR, message, e);
                            Crashes.trackError(new NonFatalException(message, e));
                        }
                    }
                }
            }

            /**
             * Reads the same version 13 column set as V13.parse; STATUS has just been added and is
             * still NULL.
             */
            private static DataRecordMetadata parse(Cursor cursor) {
                String dataRecordId = CursorUtils.getString(cursor, Columns.DATA_RECORD_ID);
                String clientUniqueId = CursorUtils.getString(cursor, Columns.CLIENT_UNIQUE_ID);
                String protocolVersion = CursorUtils.getString(cursor, Columns.PROTOCOL_VERSION);
                String dispatchedId = CursorUtils.getString(cursor, Columns.DISPATCHED_ID);
                String formId = CursorUtils.getString(cursor, Columns.FORM_ID);
                String name = CursorUtils.getString(cursor, Columns.NAME);
                long timestamp = CursorUtils.getLong(cursor, Columns.TIMESTAMP);
                boolean deletable = CursorUtils.getBoolean(cursor, Columns.DELETABLE);
                boolean declined = CursorUtils.getBoolean(cursor, Columns.DECLINED);
                DataRecordFormat dataRecordFormat = DataRecordFormat.valueOf(CursorUtils.getString(cursor, Columns.DATA_RECORD_FORMAT));
                boolean editRequested = CursorUtils.getBoolean(cursor, Columns.EDIT_REQUESTED);
                String clientVersionName = CursorUtils.getString(cursor, Columns.CLIENT_VERSION_NAME);
                boolean inMemory = CursorUtils.getBoolean(cursor, Columns.IN_MEMORY);

                long startTimeMillis = CursorUtils.getLong(cursor, Columns.START_TIME);
                Date startTime = startTimeMillis > 0 ? new Date(startTimeMillis) : null;

                long dispatchedTimestamp = CursorUtils.getLong(cursor, Columns.DISPATCHED_TIMESTAMP);

                int snapshotVersion = CursorUtils.getInt(cursor, Columns.SNAPSHOT_VERSION);

                DataRecordMetadata dataRecordMetadata = new DataRecordMetadata(
                        dataRecordId,
                        clientUniqueId,
                        dataRecordFormat,
                        formId,
                        name,
                        timestamp,
                        protocolVersion
                );
                dataRecordMetadata.setDispatchedId(dispatchedId);
                dataRecordMetadata.setDeletable(deletable);
                dataRecordMetadata.setDeclined(declined);
                dataRecordMetadata.setEditRequested(editRequested);
                dataRecordMetadata.setClientVersionName(clientVersionName);
                dataRecordMetadata.setInMemory(inMemory);
                dataRecordMetadata.setStartTime(startTime);
                dataRecordMetadata.setSnapshotVersion(snapshotVersion);
                dataRecordMetadata.setDispatchedTimestamp(dispatchedTimestamp);
                dataRecordMetadata.setDispatchMetadata(parseDispatchMetadata(cursor));

                if (CursorUtils.containsColumn(cursor, "_tags") && !CursorUtils.isNull(cursor, "_tags")) {
                    String tags = CursorUtils.getString(cursor, "_tags");
                    dataRecordMetadata.setTags(Arrays.asList(tags.split(",")));
                }

                return dataRecordMetadata;
            }

            private static DispatchMetadata parseDispatchMetadata(Cursor cursor) {
                boolean hasDispatchMetadata = CursorUtils.getBoolean(cursor, Columns.HAS_DISPATCH_METADATA);

                if (hasDispatchMetadata) {
                    String notes = CursorUtils.getString(cursor, Columns.DISPATCH_METADATA_NOTES);
                    String priority = CursorUtils.getString(cursor, Columns.DISPATCH_METADATA_PRIORITY);
                    long l = CursorUtils.getLong(cursor, Columns.DISPATCH_METADATA_DUE_DATE);
                    Long dueDate = l != 0 ? l : null;
                    Coordinates coordinates = parseCoordinates(cursor);

                    return new DispatchMetadata(notes, priority, dueDate, coordinates, null);
                } else {
                    return null;
                }
            }

            private static Coordinates parseCoordinates(Cursor cursor) {
                boolean hasCoordinates = CursorUtils.getBoolean(cursor, Columns.HAS_DISPATCH_METADATA_COORDINATES);

                if (hasCoordinates) {
                    double longitude = CursorUtils.getDouble(cursor, Columns.DISPATCH_METADATA_COORDINATES_LONGITUDE);
                    double latitude = CursorUtils.getDouble(cursor, Columns.DISPATCH_METADATA_COORDINATES_LATITUDE);
                    double altitude = CursorUtils.getDouble(cursor, Columns.DISPATCH_METADATA_COORDINATES_ALTITUDE);

                    return new Coordinates(longitude, latitude, altitude);
                } else {
                    return null;
                }
            }

            /**
             * Walks pages, then sections, then repeatable rows, whose pages come back into this
             * method. Only the first answer of a DURATION question is converted, using truncating
             * division, so 90500 ms becomes 90 s. The answer has to be a Long after JSON parsing;
             * any other type makes the cast throw, and the caller then logs the whole record as
             * failed.
             */
            private static void convertDurationToSeconds(List<Page> pages) {
                if (pages == null) return;

                for (Page page : pages) {
                    if (page.getSections() == null) continue;

                    for (Section section : page.getSections()) {
                        if (section.getRows() != null) {
                            convertDurationToSecondsRows(section.getRows());
                        }

                        // Rows are handled before this check, so a section with rows but no
                        // questions still has its nested pages converted.
                        if (section.getQuestions() == null) continue;

                        for (QuestionAnswer questionAnswer : section.getQuestions()) {
                            if (QuestionDataType.DURATION.isType(questionAnswer.getQuestionDataType())) {
                                List answers = questionAnswer.getAnswers();

                                // An empty or null answer list is left alone, since there is no
                                // value to convert.
                                if (answers != null && !answers.isEmpty()) {
                                    long milliseconds = (Long) answers.get(0);
                                    long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds);
                                    // Replaces the value in place in the model's own list, so the
                                    // model serialized afterwards by the caller carries seconds.
                                    answers.set(0, seconds);
                                }
                            }
                        }
                    }
                }
            }

            /**
             * @param rows can be null
             */
            private static void convertDurationToSecondsRows(List<Row> rows) {
                if (rows == null) return;

                // Each row holds its own list of pages, which is what makes the recursion reach
                // nested repeats at any depth.
                for (Row row : rows) {
                    convertDurationToSeconds(row.getPages());
                }
            }
        }

        /**
         * Adds DISPATCHED_STATUS and sets the dispatch status of dispatched records from their
         * flags. EditRequested takes precedence over Incomplete, and a record with neither flag
         * keeps no status, so its column stays NULL.
         */
        private static class V16 {
            private static final String TABLE_NAME = DataRecordsTable.TABLE_NAME;

            /**
             * Each record's failure is logged and reported to Crashes, and the loop goes on; no
             * explicit transaction wraps the updates.
             */
            private static void onUpgrade(SQLiteDatabase db, Table dataRecordsTable) {
                db.execSQL("ALTER TABLE " + DataRecordsTable.TABLE_NAME + " ADD COLUMN " + Columns.DISPATCHED_STATUS + " TEXT");

                // Only DISPATCHED rows are selected. In SQLite "==" means the same as "=".
                try (Cursor cursor = db.query(TABLE_NAME, null, Columns.DATA_RECORD_FORMAT + " == ?", new String[]{DataRecordMetadata.DataRecordFormat.DISPATCHED.name()}, null, null, null, null)) {
                    while (cursor.moveToNext()) {
                        DataRecordMetadata dataRecordMetadata = null;
                        try {
                            // V16.parse leaves the dispatch status null, so the status set below
                            // is the only one written to the new column.
                            dataRecordMetadata = UpgradeHelper.V16.parse(cursor);

                            // add support for new statuses
                            if (dataRecordMetadata.isEditRequested()) {
                                dataRecordMetadata.getDispatchMetadata().setStatus(DispatchMetadata.Status.EditRequested);
                            } else if (dataRecordMetadata.isIncomplete()) {
                                dataRecordMetadata.getDispatchMetadata().setStatus(DispatchMetadata.Status.Incomplete);
                            }

                            // Rewrites the whole row through V16.makeContentValues, which now
                            // includes the status just set on the dispatch metadata.
                            db.update(TABLE_NAME, makeContentValues(dataRecordMetadata), DataRecordsTable.Columns.DATA_RECORD_ID + " = ? AND " + DataRecordsTable.Columns.DATA_RECORD_FORMAT + " = ?", new String[]{dataRecordMetadata.getId(), dataRecordMetadata.getFormat().name()});
                        } catch (Exception e) {
                            String message = "Failed to set dispatched status with ID: " + (dataRecordMetadata != null ? dataRecordMetadata.getId() : "N/A");
                            LogUtils.log(DataRecordsTable.class, Level.ERROR, message, e);
                            Crashes.trackError(new NonFatalException(message, e));
                        }
                    }
                }
            }


            /**
             * Matches the top-level parse except for the dispatch status, because the column has
             * only just been added.
             */
            public static DataRecordMetadata parse(Cursor cursor) {
                String dataRecordId = CursorUtils.getString(cursor, Columns.DATA_RECORD_ID);
                String clientUniqueId = CursorUtils.getString(cursor, Columns.CLIENT_UNIQUE_ID);
                String protocolVersion = CursorUtils.getString(cursor, Columns.PROTOCOL_VERSION);
                String dispatchedId = CursorUtils.getString(cursor, Columns.DISPATCHED_ID);
                String formId = CursorUtils.getString(cursor, Columns.FORM_ID);
                String name = CursorUtils.getString(cursor, Columns.NAME);
                long timestamp = CursorUtils.getLong(cursor, Columns.TIMESTAMP);
                boolean deletable = CursorUtils.getBoolean(cursor, Columns.DELETABLE);
                boolean declined = CursorUtils.getBoolean(cursor, Columns.DECLINED);
                DataRecordFormat dataRecordFormat = DataRecordFormat.valueOf(CursorUtils.getString(cursor, Columns.DATA_RECORD_FORMAT));
                boolean editRequested = CursorUtils.getBoolean(cursor, Columns.EDIT_REQUESTED);
                String clientVersionName = CursorUtils.getString(cursor, Columns.CLIENT_VERSION_NAME);
                boolean inMemory = CursorUtils.getBoolean(cursor, Columns.IN_MEMORY);

                long startTimeMillis = CursorUtils.getLong(cursor, Columns.START_TIME);
                Date startTime = startTimeMillis > 0 ? new Date(startTimeMillis) : null;

                long dispatchedTimestamp = CursorUtils.getLong(cursor, Columns.DISPATCHED_TIMESTAMP);

                final String status = CursorUtils.getString(cursor, Columns.STATUS);
                final String submittedProtocolVersion = CursorUtils.getString(cursor, Columns.SUBMITTED_PROTOCOL_VERSION);

                int snapshotVersion = CursorUtils.getInt(cursor, Columns.SNAPSHOT_VERSION);

                DataRecordMetadata dataRecordMetadata = new DataRecordMetadata(
                        dataRecordId,
                        clientUniqueId,
                        dataRecordFormat,
                        formId,
                        name,
                        timestamp,
                        protocolVersion
                );
                dataRecordMetadata.setDispatchedId(dispatchedId);
                dataRecordMetadata.setDeletable(deletable);
                dataRecordMetadata.setDeclined(declined);
                dataRecordMetadata.setEditRequested(editRequested);
                dataRecordMetadata.setClientVersionName(clientVersionName);
                dataRecordMetadata.setInMemory(inMemory);
                dataRecordMetadata.setStartTime(startTime);
                dataRecordMetadata.setSnapshotVersion(snapshotVersion);
                dataRecordMetadata.setDispatchedTimestamp(dispatchedTimestamp);
                // A stored status name must match a DataRecordStatus constant, or valueOf throws
                // IllegalArgumentException and the caller counts the record as failed.
                dataRecordMetadata.setStatus(status != null ? DataRecordStatus.valueOf(status) : null);
                dataRecordMetadata.setSubmittedProtocolVersion(submittedProtocolVersion);
                dataRecordMetadata.setDispatchMetadata(parseDispatchMetadata(cursor));

                if (CursorUtils.containsColumn(cursor, "_tags") && !CursorUtils.isNull(cursor, "_tags")) {
                    String tags = CursorUtils.getString(cursor, "_tags");
                    dataRecordMetadata.setTags(Arrays.asList(tags.split(",")));
                }

                return dataRecordMetadata;
            }

            /**
             * Same columns as the top-level makeContentValues, including STATUS and
             * SUBMITTED_PROTOCOL_VERSION, which exist by this step.
             */
            private static ContentValues makeContentValues(DataRecordMetadata dataRecordMetadata) {
                ContentValues contentValues = new ContentValues();

                contentValues.put(Columns.DATA_RECORD_ID, dataRecordMetadata.getId());
                contentValues.put(Columns.CLIENT_UNIQUE_ID, dataRecordMetadata.getClientUniqueId());
                contentValues.put(Columns.PROTOCOL_VERSION, dataRecordMetadata.getProtocolVersion());
                contentValues.put(Columns.DISPATCHED_ID, dataRecordMetadata.getDispatchedId());
                contentValues.put(Columns.FORM_ID, dataRecordMetadata.getFormId());
                contentValues.put(Columns.NAME, dataRecordMetadata.getName());
                contentValues.put(Columns.TIMESTAMP, dataRecordMetadata.getTimestamp());
                contentValues.put(Columns.DELETABLE, CursorUtils.toInt(dataRecordMetadata.isDeletable()));
                contentValues.put(Columns.DECLINED, CursorUtils.toInt(dataRecordMetadata.isDeclined()));
                contentValues.put(Columns.DATA_RECORD_FORMAT, dataRecordMetadata.getFormat().name());

                populateDispatchMetadata(contentValues, dataRecordMetadata.getDispatchMetadata());

                contentValues.put(Columns.EDIT_REQUESTED, CursorUtils.toInt(dataRecordMetadata.isEditRequested()));
                contentValues.put(Columns.CLIENT_VERSION_NAME, dataRecordMetadata.getClientVersionName());
                contentValues.put(Columns.IN_MEMORY, dataRecordMetadata.isInMemory());

                if (dataRecordMetadata.getStartTime() != null) {
                    contentValues.put(Columns.START_TIME, dataRecordMetadata.getStartTime().getTime());
                }

                contentValues.put(Columns.SNAPSHOT_VERSION, dataRecordMetadata.getSnapshotVersion());
                contentValues.put(Columns.DISPATCHED_TIMESTAMP, dataRecordMetadata.getDispatchedTimestamp());

                contentValues.put(Columns.STATUS, dataRecordMetadata.getStatus() != null ? dataRecordMetadata.getStatus().name() : null);
                contentValues.put(Columns.SUBMITTED_PROTOCOL_VERSION, dataRecordMetadata.getSubmittedProtocolVersion());

                return contentValues;
            }

            private static void populateDispatchMetadata(ContentValues contentValues, DispatchMetadata dispatchMetadata) {
                if (dispatchMetadata == null) {
                    contentValues.put(Columns.HAS_DISPATCH_METADATA, false);
                } else {
                    contentValues.put(Columns.HAS_DISPATCH_METADATA, true);
                    contentValues.put(Columns.DISPATCH_METADATA_NOTES, dispatchMetadata.getNotes());
                    contentValues.put(Columns.DISPATCH_METADATA_PRIORITY, dispatchMetadata.getPriority());
                    contentValues.put(Columns.DISPATCH_METADATA_DUE_DATE, dispatchMetadata.getDueDate());

                    // DISPATCHED_STATUS is put only when a status is set. A record without one
                    // keeps the NULL the new column started with.
                    if (dispatchMetadata.getStatus() != null) {
                        contentValues.put(Columns.DISPATCHED_STATUS, dispatchMetadata.getStatus().name());
                    }

                    populateDispatchMetadataCoordinates(contentValues, dispatchMetadata.getCoordinates());
                }
            }

            private static void populateDispatchMetadataCoordinates(ContentValues contentValues, Coordinates coordinates) {
                if (coordinates == null) {
                    contentValues.put(Columns.HAS_DISPATCH_METADATA_COORDINATES, false);
                } else {
                    contentValues.put(Columns.HAS_DISPATCH_METADATA_COORDINATES, true);
                    contentValues.put(Columns.DISPATCH_METADATA_COORDINATES_LONGITUDE, coordinates.getLongitude());
                    contentValues.put(Columns.DISPATCH_METADATA_COORDINATES_LATITUDE, coordinates.getLatitude());
                    contentValues.put(Columns.DISPATCH_METADATA_COORDINATES_ALTITUDE, coordinates.getAltitude());
                }
            }

            /**
             * Returns dispatch metadata with a null status, like V13's version of this method.
             */
            private static DispatchMetadata parseDispatchMetadata(Cursor cursor) {
                boolean hasDispatchMetadata = CursorUtils.getBoolean(cursor, Columns.HAS_DISPATCH_METADATA);

                if (hasDispatchMetadata) {
                    String notes = CursorUtils.getString(cursor, Columns.DISPATCH_METADATA_NOTES);
                    String priority = CursorUtils.getString(cursor, Columns.DISPATCH_METADATA_PRIORITY);
                    long l = CursorUtils.getLong(cursor, Columns.DISPATCH_METADATA_DUE_DATE);
                    Long dueDate = l != 0 ? l : null;
                    Coordinates coordinates = parseCoordinates(cursor);

                    return new DispatchMetadata(notes, priority, dueDate, coordinates, null);
                } else {
                    return null;
                }
            }

            /**
             * Same coordinate parsing as the top-level parseCoordinates.
             */
            private static Coordinates parseCoordinates(Cursor cursor) {
                boolean hasCoordinates = CursorUtils.getBoolean(cursor, Columns.HAS_DISPATCH_METADATA_COORDINATES);

                if (hasCoordinates) {
                    double longitude = CursorUtils.getDouble(cursor, Columns.DISPATCH_METADATA_COORDINATES_LONGITUDE);
                    double latitude = CursorUtils.getDouble(cursor, Columns.DISPATCH_METADATA_COORDINATES_LATITUDE);
                    double altitude = CursorUtils.getDouble(cursor, Columns.DISPATCH_METADATA_COORDINATES_ALTITUDE);

                    return new Coordinates(longitude, latitude, altitude);
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Dispatches on the URI's match code. For the drafts URI it lists only local drafts, meaning
     * DRAFT rows without a dispatched id. The notification URI set below lets notifyChange make
     * observers of that URI re-query.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        switch (MATCHER.match(uri)) {
            case DATA_RECORDS_INBOX:
                cursor = queryInbox(selection, selectionArgs, sortOrder);
                break;

            case DATA_RECORDS_DRAFTS:
                cursor = queryDrafts(selection, selectionArgs, sortOrder, false);
                break;

            case DATA_RECORDS:
                // For the whole-table URI, the projection, selection, arguments and sort order are
                // ignored, and every row is returned ordered by _ID.
                cursor = query();
                break;

            case INBOX_TAGS:
                // The tags URIs are served by the tag tables themselves, through their queryTags.
                cursor = mInboxTagsTable.queryTags();
                break;

            case DRAFT_TAGS:
                cursor = mDraftTagsTable.queryTags();
                break;

            default:
                return null;
        }

        // Guarded because a branch can yield a null cursor, which the method returns as it is.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    /**
     * Reads every row of the plain table without the tag join, so the cursors it returns have no
     * _tags column.
     */
    public Cursor query() {
        return openReadable().query(TABLE_NAME, null, null, null, null, null, Columns._ID);
    }

    /**
     * Finds the row for one id in one format; an id can exist once per format, so both values are
     * needed.
     */
    public Cursor query(String dataRecordId, DataRecordFormat dataRecordFormat) {
        return openReadable().query(
                TABLE_NAME,
                null,
                Columns.DATA_RECORD_ID + " = ? AND " + Columns.DATA_RECORD_FORMAT + " = ?",
                new String[]{dataRecordId, dataRecordFormat.name()},
                null,
                null,
                null
        );
    }

    /**
     * Matches DRAFT and DISPATCHED rows but not OPEN ones. The order of the two rows is left to
     * SQLite, and getDataRecordMetadataByDispatchedId takes the first.
     */
    public Cursor queryByDispatchedId(String dispatchedId) {
        return openReadable().query(
                TABLE_NAME,
                null,
                Columns.DISPATCHED_ID + " = ? AND " + Columns.DATA_RECORD_FORMAT + " IN (?, ?)",
                new String[]{dispatchedId, DataRecordFormat.DRAFT.name(), DataRecordFormat.DISPATCHED.name()},
                null,
                null,
                null
        );
    }

    /**
     * Matches by the client unique id in one format, without the tag join.
     */
    public Cursor queryByClientId(String clientUniqueId, DataRecordFormat dataRecordFormat) {
        return openReadable().query(
                TABLE_NAME,
                null,
                Columns.CLIENT_UNIQUE_ID + " = ? AND " + Columns.DATA_RECORD_FORMAT + " = ?",
                new String[]{clientUniqueId, dataRecordFormat.name()},
                null,
                null,
                null
        );
    }

    /**
     * Appends the inbox condition to the caller's selection, and its two format arguments after
     * the caller's arguments, so the ? placeholders line up. Example: "_name = ?" with {"A"}
     * becomes "(_name = ?) AND (_data_record_format = ? OR _data_record_format = ?) AND
     * _dispatched_id IS NOT NULL " with {"A", "DRAFT", "DISPATCHED"}.
     */
    public Cursor queryInbox(String selection, String[] selectionArgs, String sortOrder) {
        if (selection != null) {
            // The caller's selection is parenthesized so that an OR inside it cannot bind across
            // the AND added here.
            selection = "(" + selection + ") AND ";
        } else {
            selection = "";
        }

        selection += "(" +
                Columns.DATA_RECORD_FORMAT + " = ? OR " +
                Columns.DATA_RECORD_FORMAT + " = ?) AND " +
                Columns.DISPATCHED_ID + " IS NOT NULL ";

        String[] args;
        if (selectionArgs != null) {
            args = new String[selectionArgs.length + 2];
            System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
        } else {
            args = new String[2];
        }

        // The last two slots are always the formats; with no caller arguments the array is exactly
        // these two.
        args[args.length - 2] = DataRecordFormat.DRAFT.name();
        args[args.length - 1] = DataRecordFormat.DISPATCHED.name();

        // Grouped by the qualified data record id, so the join produces one row per record with
        // its tags gathered into one column, and getCount counts records rather than tag rows.
        return openReadable().query(
                JOIN_INBOX_TAGS_TABLE,
                new String[]{DataRecordsTable.TABLE_NAME + ".*", InboxTagsTable.GROUP_CONCAT},
                selection,
                args,
                DataRecordsTable.TABLE_NAME + "." + Columns.DATA_RECORD_ID,
                null,
                sortOrder
        );
    }

    /**
     * Lists DRAFT rows only. With dispatched set to false it returns local drafts, which have no
     * dispatched id; with true it returns drafts started from inbox items, which have one. The
     * caller's arguments come first and the format argument is last.
     */
    public Cursor queryDrafts(String selection, String[] selectionArgs, String sortOrder, boolean dispatched) {
        if (selection != null) {
            selection = "(" + selection + ") AND ";
        } else {
            selection = "";
        }

        selection += Columns.DATA_RECORD_FORMAT + " = ? AND " + Columns.DISPATCHED_ID;

        if (dispatched) {
            selection += " IS NOT NULL ";
        } else {
            selection += " IS NULL ";
        }

        String[] args;
        if (selectionArgs != null) {
            args = new String[selectionArgs.length + 1];
            System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
        } else {
            args = new String[1];
        }

        // Fills the single ? that this method appends after the caller's selection.
        args[args.length - 1] = DataRecordFormat.DRAFT.name();

        // Same grouping as queryInbox, so each draft yields one row whatever its number of tags.
        return openReadable().query(
                JOIN_DRAFT_TAGS_TABLE,
                new String[]{DataRecordsTable.TABLE_NAME + ".*", DraftTagsTable.GROUP_CONCAT},
                selection,
                args,
                DataRecordsTable.TABLE_NAME + "." + Columns.DATA_RECORD_ID,
                null,
                sortOrder,
                null
        );
    }

    /**
     * Matches both DRAFT and OPEN rows for the form, whatever their dispatched id, without the tag
     * join.
     */
    public Cursor queryDraftsByForm(String formId) {
        String selection = "(" + Columns.DATA_RECORD_FORMAT + " = ? OR " + Columns.DATA_RECORD_FORMAT + " = ?) AND " + Columns.FORM_ID + " = ?";
        String[] args = new String[]{DataRecordFormat.DRAFT.name(), DataRecordFormat.OPEN.name(), formId};
        return openReadable().query(TABLE_NAME, null, selection, args, null, null, null);
    }

    /**
     * Matches the form's DISPATCHED rows only.
     */
    public Cursor queryDispatchedDataRecordsByForm(String formId) {
        String selection = Columns.DATA_RECORD_FORMAT + " = ?  AND " + Columns.FORM_ID + " = ?";
        String[] args = new String[]{DataRecordFormat.DISPATCHED.name(), formId};
        return openReadable().query(TABLE_NAME, null, selection, args, null, null, null);
    }

    /**
     * Returns every OPEN row, one per record, each carrying its current snapshot number.
     */
    public Cursor queryOpenDrafts() {
        String where = Columns.DATA_RECORD_FORMAT + " = ?";
        String[] args = new String[]{DataRecordFormat.OPEN.name()};
        return openReadable().query(TABLE_NAME, null, where, args, null, null, null);
    }

    /**
     * Tries the formats in the order OPEN, DRAFT, DISPATCHED and returns the first row found, so
     * an open record takes precedence over a saved draft with the same id. Each cursor is closed
     * before the next query runs, and the last one is closed in finally. The rows come from the
     * plain table, so no tags are parsed.
     */
    public DataRecordMetadata getDataRecordMetadata(String dataRecordId) {
        Cursor cursor = null;

        try {
            cursor = query(dataRecordId, DataRecordFormat.OPEN);

            if (cursor.moveToNext()) {
                return parse(cursor);
            }

            IOUtils.closeQuietly(cursor);
            cursor = query(dataRecordId, DataRecordFormat.DRAFT);

            if (cursor.moveToNext()) {
                return parse(cursor);
            }

            IOUtils.closeQuietly(cursor);
            cursor = query(dataRecordId, DataRecordFormat.DISPATCHED);

            if (cursor.moveToNext()) {
                return parse(cursor);
            }

            return null;
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    /**
     * Returns the first DRAFT or DISPATCHED row with that dispatched id, or null when there is
     * none.
     */
    public DataRecordMetadata getDataRecordMetadataByDispatchedId(String dispatchedId) {
        Cursor cursor = null;

        try {
            cursor = queryByDispatchedId(dispatchedId);

            if (cursor.moveToNext()) {
                return parse(cursor);
            }

            return null;
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    /**
     * Looks only at DRAFT rows, so a dispatched or open record with the same client id returns
     * null.
     */
    public DataRecordMetadata getDataRecordMetadataByClientId(String clientUniqueId) {
        Cursor cursor = null;

        try {
            cursor = queryByClientId(clientUniqueId, DataRecordFormat.DRAFT);

            if (cursor.moveToNext()) {
                return parse(cursor);
            }

            return null;
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    /**
     * Checks the DRAFT row for the metadata's id, whatever format the metadata itself has.
     */
    public boolean draftExists(DataRecordMetadata dataRecordMetadata) {
        return exists(dataRecordMetadata.getId(), DataRecordFormat.DRAFT);
    }

    /**
     * Updates the row for the id and format when it exists, and inserts otherwise. Either way a
     * non-OPEN save also removes the OPEN row and file of the same id. An IOException from writing
     * the JSON is logged and swallowed; the counts and the change notification are then skipped.
     */
    public void saveDraftModel(DataRecordMetadata dataRecordMetadata, DataRecordModel model) {
        try {
            if (exists(dataRecordMetadata.getId(), dataRecordMetadata.getFormat())) {
                SQLiteDatabase database = openWritable();
                update(database, dataRecordMetadata, model);
            } else {
                insert(dataRecordMetadata, model);
            }

            updateCount(dataRecordMetadata);
            notifyChange();
        } catch (IOException e) {
            LogUtils.log(DataRecordsTable.class, Level.ERROR, "Failed to save draft model", e);
        }
    }

    /**
     * Steps an OPEN record back one snapshot. With snapshot 3 the row is set to 2, the model, if
     * given, is written to "<id>-open-2", and "<id>-open-3" is deleted. Nothing happens when the
     * row does not exist or the snapshot number is 0 or below.
     */
    public void replaceDraftModel(DataRecordMetadata dataRecordMetadata, DataRecordModel model) {
        if (!exists(dataRecordMetadata.getId(), dataRecordMetadata.getFormat()) || dataRecordMetadata.getSnapshotVersion() <= 0) {
            return;
        }

        SQLiteDatabase database = openWritable();

        database.beginTransaction();
        try {
            ContentValues values = makeContentValues(dataRecordMetadata);
            // Replaces the snapshot number that makeContentValues took from the metadata, because
            // the row must point at the previous snapshot.
            values.put(Columns.SNAPSHOT_VERSION, dataRecordMetadata.getSnapshotVersion() - 1);
            database.update(
                    TABLE_NAME,
                    values,
                    Columns.DATA_RECORD_ID + " = ? AND " + Columns.DATA_RECORD_FORMAT + " = ?",
                    new String[]{
                            dataRecordMetadata.getId(),
                            dataRecordMetadata.getFormat().name()
                    }
            );

            if (model != null) {
                String dataRecordJson = JsonUtils.toJson(model);
                writeToFile(getFileId(dataRecordMetadata.getId(), dataRecordMetadata.getFormat(), dataRecordMetadata.getSnapshotVersion() - 1), dataRecordJson);
            }

            //noinspection ResultOfMethodCallIgnored
            getFile(getFileId(dataRecordMetadata.getId(), dataRecordMetadata.getFormat(), dataRecordMetadata.getSnapshotVersion())).delete();

            // The commit covers only the row. The file write and delete above happen immediately
            // and are not undone if the transaction rolls back.
            database.setTransactionSuccessful();
        } catch (IOException e) {
            // Only IOException from serializing or writing is caught here. It is logged, and the
            // row change rolls back because the commit was never marked.
            LogUtils.log(DataRecordsTable.class, Level.ERROR, "Failed to replace draft model", e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Collapses an OPEN record's snapshots to number 0: the row is set to 0, the current file is
     * renamed to the file for 0, and files 1 to n-1 are deleted. Example: with n = 3,
     * "<id>-open-3" becomes "<id>-open-0", and "-1" and "-2" are removed.
     */
    public void resetOpenDRSnapshotVersion(DataRecordMetadata metadata) {
        if (!exists(metadata.getId(), DataRecordFormat.OPEN)) {
            return;
        }

        final SQLiteDatabase database = openWritable();
        final ContentValues values = makeContentValues(metadata);
        values.put(Columns.SNAPSHOT_VERSION, 0);
        database.update(TABLE_NAME, values, Columns.DATA_RECORD_ID + " = ? AND " + Columns.DATA_RECORD_FORMAT + " = ?", new String[]{metadata.getId(), DataRecordFormat.OPEN.name()});

        // Renames before the loop below runs, and the loop starts at 1, so the renamed file for 0
        // is kept.
        getFile(getFileId(metadata.getId(), DataRecordFormat.OPEN, metadata.getSnapshotVersion())).renameTo(getFile(getFileId(metadata.getId(), DataRecordFormat.OPEN, 0)));

        for (int index = 1; index < metadata.getSnapshotVersion(); index++) {
            getFile(getFileId(metadata.getId(), DataRecordFormat.OPEN, index)).delete();
        }
    }

    /**
     * The open DR will be converted to a Draft DR, using the latest Open DR model.
     * An existing Draft (or Dispatched) DR with the same ID is removed.
     */
    public void convertOpenDataRecordToDraft(DataRecordMetadata metadata) {
        // Without an OPEN row there is nothing to convert, and no other row or file is touched.
        if (!exists(metadata.getId(), DataRecordFormat.OPEN)) {
            return;
        }

        final SQLiteDatabase database = openWritable();
        // Only one row is removed: the DRAFT row if there is one, and otherwise the DISPATCHED
        // row. The conversion below then leaves a single non-OPEN row for the id.
        if (exists(metadata.getId(), DataRecordFormat.DRAFT)) {
            database.delete(TABLE_NAME, Columns.DATA_RECORD_ID + " = ? AND " + Columns.DATA_RECORD_FORMAT + " = ?", new String[]{metadata.getId(), DataRecordFormat.DRAFT.name()});
        } else if (exists(metadata.getId(), DataRecordFormat.DISPATCHED)) {
            database.delete(TABLE_NAME, Columns.DATA_RECORD_ID + " = ? AND " + Columns.DATA_RECORD_FORMAT + " = ?", new String[]{metadata.getId(), DataRecordFormat.DISPATCHED.name()});
        }

        // The row keeps the metadata's fields but is switched to DRAFT with snapshot 0, the
        // protocol version string "5.16" and the current client version name.
        final ContentValues values = makeContentValues(metadata);
        values.put(Columns.SNAPSHOT_VERSION, 0);
        values.put(Columns.DATA_RECORD_FORMAT, DataRecordFormat.DRAFT.name());
        values.put(Columns.PROTOCOL_VERSION, "5.16");
        values.put(Columns.CLIENT_VERSION_NAME, UserSettings.getInstance().getClientVersionName());

        // Matches the OPEN row, so the same row changes format in place instead of a new row being
        // inserted.
        database.update(TABLE_NAME, values, Columns.DATA_RECORD_ID + " = ? AND " + Columns.DATA_RECORD_FORMAT + " = ?", new String[]{metadata.getId(), DataRecordFormat.OPEN.name()});

        // The current snapshot file becomes the draft file, which is named by the id alone. With n
        // = 2, "<id>-open-2" is renamed to "<id>".
        getFile(getFileId(metadata.getId(), DataRecordFormat.OPEN, metadata.getSnapshotVersion())).renameTo(getFile(getFileId(metadata.getId(), DataRecordFormat.DRAFT, 0)));

        // Removes the older snapshots 0 to n-1. The current one has just been renamed, so it is
        // not among them.
        for (int index = 0; index < metadata.getSnapshotVersion(); index++) {
            getFile(getFileId(metadata.getId(), DataRecordFormat.OPEN, index)).delete();
        }

        // Only the draft count is recomputed here, and no change notification is sent.
        updateDraftCount();
    }

    /**
     * Prefers the OPEN snapshot file for the metadata's snapshot number when that file exists, and
     * otherwise reads the file named by the id. An IOException is logged and rethrown as
     * DraftLoadException together with the metadata.
     */
    public DataRecordModel getDraftModel(DataRecordMetadata dataRecordMetadata) throws DraftLoadException {
        try {
            String fileId = dataRecordMetadata.getId();
            String openDraftFileId = getOpenDraftFileId(dataRecordMetadata.getId(), dataRecordMetadata.getSnapshotVersion());
            if (getFile(openDraftFileId).exists()) {
                fileId = openDraftFileId;
            }

            String json = readFromFile(fileId);
            return JsonUtils.fromJson(json, DataRecordModel.class);
        } catch (IOException e) {
            String message = "Failed to load data record model with ID: " + dataRecordMetadata.getId();
            LogUtils.log(DataRecordsTable.class, Level.ERROR, message);
            throw new DraftLoadException(message, e, dataRecordMetadata);
        }
    }

    /**
     * Discards the current snapshot of an OPEN record: the row's number drops by one and the file
     * for the old number is deleted. Example: snapshot 2 sets the row to 1 and deletes
     * "<id>-open-2". No transaction, count or notification is involved.
     */
    public void deleteOpenDataRecord(DataRecordMetadata dataRecordMetadata) {
        ContentValues values = makeContentValues(dataRecordMetadata);
        values.put(Columns.SNAPSHOT_VERSION, dataRecordMetadata.getSnapshotVersion() - 1);
        openWritable().update(TABLE_NAME, values, Columns.DATA_RECORD_ID + " = ? AND " + Columns.DATA_RECORD_FORMAT + " = ?", new String[]{dataRecordMetadata.getId(), dataRecordMetadata.getFormat().name()});

        //noinspection ResultOfMethodCallIgnored
        getFile(getFileId(dataRecordMetadata.getId(), dataRecordMetadata.getFormat(), dataRecordMetadata.getSnapshotVersion())).delete();
    }

    /**
     * Deletes the record in its own format. Unless the record is OPEN, it also deletes the OPEN
     * row and snapshot file of the same id. Counts are then recomputed and observers notified.
     */
    public void delete(DataRecordMetadata dataRecordMetadata) {
        LogUtils.log(DataRecordsTable.class, Level.INFO, "Start to delete data record " + dataRecordMetadata.getClientUniqueId());

        SQLiteDatabase database = openWritable();

        delete(database, dataRecordMetadata.getId(), dataRecordMetadata.getFormat(), dataRecordMetadata.isDispatched(), dataRecordMetadata.getSnapshotVersion());

        if (dataRecordMetadata.getFormat() != DataRecordFormat.OPEN) {
            delete(database, dataRecordMetadata.getId(), DataRecordFormat.OPEN, dataRecordMetadata.isDispatched(), dataRecordMetadata.getSnapshotVersion());
        }

        updateCount(dataRecordMetadata);
        notifyChange();
    }

    /**
     * For a dispatched, non-OPEN record the condition covers both the given format and DISPATCHED,
     * so deleting a dispatched draft also removes its DISPATCHED copy. One JSON file is deleted,
     * chosen by getFileId; for OPEN that is only the current snapshot. Any exception is logged,
     * and the transaction rolls back.
     */
    private void delete(SQLiteDatabase database, String dataRecordId, DataRecordFormat format, boolean dispatched, int snapshotVersion) {
        database.beginTransaction();

        try {
            String where;
            String[] whereArgs;

            if (dispatched && format != DataRecordFormat.OPEN) {
                where = DataRecordsTable.Columns.DATA_RECORD_ID + " = ? AND (" +
                        DataRecordsTable.Columns.DATA_RECORD_FORMAT + " = ? OR " +
                        DataRecordsTable.Columns.DATA_RECORD_FORMAT + " = ?)";
                // The format argument comes first, then DISPATCHED, matching the two format
                // placeholders in the condition above.
                whereArgs = new String[]{dataRecordId, format.name(), DataRecordFormat.DISPATCHED.name()};
            } else {
                where = DataRecordsTable.Columns.DATA_RECORD_ID + " = ? AND " + DataRecordsTable.Columns.DATA_RECORD_FORMAT + " = ?";
                whereArgs = new String[]{dataRecordId, format.name()};
            }
            // The number of rows deleted is only logged; 0 rows is not treated as an error.
            int deletedRecord = database.delete(DataRecordsTable.TABLE_NAME, where, whereArgs);
            LogUtils.log(DataRecordsTable.class, Level.INFO, "Deleted data records count is " + deletedRecord);
            String fileId = getFileId(dataRecordId, format, snapshotVersion);
            // File.delete returns false for a file that does not exist, and that result is only
            // logged.
            boolean deletedJsonFile = getFile(fileId).delete();
            LogUtils.log(DataRecordsTable.class, Level.INFO, "Json file with fileId " + fileId + " deleted: " + deletedJsonFile);

            // OPEN records have no tag rows, so tags are cleared only for other formats, from the
            // inbox or draft table according to the dispatched flag.
            if (format != DataRecordFormat.OPEN) {
                TagsTable tagsTable = dispatched ? mInboxTagsTable : mDraftTagsTable;
                tagsTable.delete(database, dataRecordId);
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.log(DataRecordsTable.class, Level.ERROR, "Unable to delete data record " + dataRecordId, e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts the row and writes the JSON file. For a non-OPEN format it then removes the OPEN row
     * and snapshot file. For a DRAFT it also removes a DISPATCHED row with the same id; both
     * formats use the file named by the id, so the draft JSON just written takes that file over.
     * Tags are then stored in the inbox or draft tags table, all inside one transaction.
     */
    @Deprecated
    private void insert(SQLiteDatabase database, DataRecordMetadata dataRecordMetadata, String jsonToWrite, String table,
                        ContentValues contentValues) throws IOException {
        database.beginTransaction();
        try {
            String dataRecordId = dataRecordMetadata.getId();
            database.insert(table, null, contentValues);

            // A null JSON string leaves the record with a row but no model file.
            if (jsonToWrite != null) {
                String fileId = getFileId(dataRecordId, dataRecordMetadata.getFormat(), dataRecordMetadata.getSnapshotVersion());
                writeToFile(fileId, jsonToWrite);
            }

            if (dataRecordMetadata.getFormat() != DataRecordFormat.OPEN) {
                delete(database, dataRecordId, DataRecordFormat.OPEN, dataRecordMetadata.isDispatched(), dataRecordMetadata.getSnapshotVersion());
            }

            if (dataRecordMetadata.getFormat() == DataRecordFormat.DRAFT) {
                database.delete(TABLE_NAME, Columns.DATA_RECORD_ID + " = ? AND " + Columns.DATA_RECORD_FORMAT + " = ?", new String[]{dataRecordId, DataRecordFormat.DISPATCHED.name()});
            }

            // OPEN rows never get tag rows. The table is chosen from the metadata's dispatched
            // state, the same way delete chooses it.
            if (dataRecordMetadata.getFormat() == DataRecordFormat.DRAFT || dataRecordMetadata.getFormat() == DataRecordFormat.DISPATCHED) {
                TagsTable tagsTable = dataRecordMetadata.isDispatched() ? mInboxTagsTable : mDraftTagsTable;
                tagsTable.insert(database, dataRecordMetadata.getId(), dataRecordMetadata.getTags());
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Stamps the current client version name on the metadata before it is serialized, so the
     * stored row records which client saved it.
     */
    private void insert(DataRecordMetadata dataRecordMetadata, DataRecordModel model) throws IOException {
        dataRecordMetadata.setClientVersionName(UserSettings.getInstance().getClientVersionName());
        String jsonToWrite = model != null ? JsonUtils.toJson(model) : null;
        insert(openWritable(), dataRecordMetadata, jsonToWrite, DataRecordsTable.TABLE_NAME, makeContentValues(dataRecordMetadata));
    }

    /**
     * OPEN records take no part in any count. A record with a non-empty dispatched id affects the
     * inbox and inbox-draft counts, and any other record affects the draft count.
     */
    private void updateCount(DataRecordMetadata dataRecordMetadata) {
        if (dataRecordMetadata.isOpen()) {
            return;
        } else if (isDispatched(dataRecordMetadata)) {
            updateInboxCount();
            updateInboxDraftCount();
        } else {
            updateDraftCount();
        }
    }

    /**
     * Dispatched here means a non-empty dispatched id; null and the empty string both count as not
     * dispatched.
     */
    private static boolean isDispatched(DataRecordMetadata dataRecordMetadata) {
        return !LangUtils.isEmpty(dataRecordMetadata.getDispatchedId());
    }

    /**
     * Counts the grouped rows of queryInbox, which gives one row per inbox record.
     */
    private void updateInboxCount() {
        Cursor cursor = null;

        try {
            cursor = queryInbox(null, null, null);
            setInboxCount(cursor.getCount());
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    /**
     * Counts local drafts, meaning DRAFT rows without a dispatched id.
     */
    private void updateDraftCount() {
        Cursor cursor = null;

        try {
            cursor = queryDrafts(null, null, null, false);
            setDraftCount(cursor.getCount());
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    /**
     * Counts DRAFT rows that have a dispatched id.
     */
    private void updateInboxDraftCount() {
        Cursor cursor = null;

        try {
            cursor = queryDrafts(null, null, null, true);
            setInboxDraftCount(cursor.getCount());
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    private void setInboxCount(int count) {
        mItemsCountStore.setCount(ItemsCountStore.ItemType.INBOX, count);
    }

    private void setDraftCount(int count) {
        mItemsCountStore.setCount(ItemsCountStore.ItemType.DRAFT, count);
    }

    private void setInboxDraftCount(int count) {
        mItemsCountStore.setCount(ItemsCountStore.ItemType.INBOX_DRAFT, count);
    }

    /**
     * Rewrites the row matched by id and format, and rewrites the JSON file only when a model is
     * given. It then removes the OPEN row and file for non-OPEN formats and replaces the record's
     * tags. Unlike insert, it does not remove a DISPATCHED row when saving a DRAFT.
     */
    private void update(SQLiteDatabase database, DataRecordMetadata dataRecordMetadata, DataRecordModel model) throws IOException {
        database.beginTransaction();

        try {
            String dataRecordId = dataRecordMetadata.getId();
            // Stamps the current client version name, as insert does, so that both save paths
            // record the saving client.
            dataRecordMetadata.setClientVersionName(UserSettings.getInstance().getClientVersionName());
            database.update(TABLE_NAME, makeContentValues(dataRecordMetadata), Columns.DATA_RECORD_ID +
                    " = ? AND " + Columns.DATA_RECORD_FORMAT + " = ?", new String[]{dataRecordId, dataRecordMetadata.getFormat().name()});

            if (model != null) {
                String jsonToWrite = JsonUtils.toJson(model);
                String fileId = getFileId(dataRecordId, dataRecordMetadata.getFormat(), dataRecordMetadata.getSnapshotVersion());
                writeToFile(fileId, jsonToWrite);
            }

            if (dataRecordMetadata.getFormat() != DataRecordFormat.OPEN) {
                delete(database, dataRecordId, DataRecordFormat.OPEN, dataRecordMetadata.isDispatched(), dataRecordMetadata.getSnapshotVersion());
            }

            if (dataRecordMetadata.getFormat() == DataRecordFormat.DRAFT || dataRecordMetadata.getFormat() == DataRecordFormat.DISPATCHED) {
                TagsTable tagsTable = dataRecordMetadata.isDispatched() ? mInboxTagsTable : mDraftTagsTable;
                tagsTable.update(database, dataRecordMetadata.getId(), dataRecordMetadata.getTags());
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes every row, every file in the files directory and every tag row in one transaction,
     * then notifies observers. The inbox and draft counts are set to 0 only when at least one row
     * was deleted.
     */
    public void deleteAllRows() {
        SQLiteDatabase database = openWritable();
        database.beginTransaction();

        try {
            int deletedRecords = database.delete(DataRecordsTable.TABLE_NAME, null, null);
            if (deletedRecords > 0) {
                setInboxCount(0);
                setDraftCount(0);
            }

            // Delete all files.
            FileUtils.deleteDirectory(getFilesDirectory(), false);

            mInboxTagsTable.deleteAllRows(database);
            mDraftTagsTable.deleteAllRows(database);

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        // Observers are notified after the transaction has ended, so any re-query they run sees
        // the result.
        notifyChange();
    }

    /**
     * Builds metadata from a row in the current schema. Stored status names must match
     * DataRecordStatus constants, or valueOf throws IllegalArgumentException. When the cursor
     * comes from the joined inbox or drafts queries, tags are split on commas, e.g. "red,blue"
     * becomes ["red", "blue"].
     */
    public static DataRecordMetadata parse(Cursor cursor) {
        String dataRecordId = CursorUtils.getString(cursor, Columns.DATA_RECORD_ID);
        String clientUniqueId = CursorUtils.getString(cursor, Columns.CLIENT_UNIQUE_ID);
        String protocolVersion = CursorUtils.getString(cursor, Columns.PROTOCOL_VERSION);
        String dispatchedId = CursorUtils.getString(cursor, Columns.DISPATCHED_ID);
        String formId = CursorUtils.getString(cursor, Columns.FORM_ID);
        String name = CursorUtils.getString(cursor, Columns.NAME);
        long timestamp = CursorUtils.getLong(cursor, Columns.TIMESTAMP);
        boolean deletable = CursorUtils.getBoolean(cursor, Columns.DELETABLE);
        boolean declined = CursorUtils.getBoolean(cursor, Columns.DECLINED);
        DataRecordFormat dataRecordFormat = DataRecordFormat.valueOf(CursorUtils.getString(cursor, Columns.DATA_RECORD_FORMAT));
        boolean editRequested = CursorUtils.getBoolean(cursor, Columns.EDIT_REQUESTED);
        String clientVersionName = CursorUtils.getString(cursor, Columns.CLIENT_VERSION_NAME);
        boolean inMemory = CursorUtils.getBoolean(cursor, Columns.IN_MEMORY);

        long startTimeMillis = CursorUtils.getLong(cursor, Columns.START_TIME);
        // A start time of 0 or below becomes null instead of a date at the epoch.
        Date startTime = startTimeMillis > 0 ? new Date(startTimeMillis) : null;

        long dispatchedTimestamp = CursorUtils.getLong(cursor, Columns.DISPATCHED_TIMESTAMP);

        final String status = CursorUtils.getString(cursor, Columns.STATUS);
        final String submittedProtocolVersion = CursorUtils.getString(cursor, Columns.SUBMITTED_PROTOCOL_VERSION);

        int snapshotVersion = CursorUtils.getInt(cursor, Columns.SNAPSHOT_VERSION);

        DataRecordMetadata dataRecordMetadata = new DataRecordMetadata(
                dataRecordId,
                clientUniqueId,
                dataRecordFormat,
                formId,
                name,
                timestamp,
                protocolVersion
        );
        dataRecordMetadata.setDispatchedId(dispatchedId);
        dataRecordMetadata.setDeletable(deletable);
        dataRecordMetadata.setDeclined(declined);
        dataRecordMetadata.setEditRequested(editRequested);
        dataRecordMetadata.setClientVersionName(clientVersionName);
        dataRecordMetadata.setInMemory(inMemory);
        dataRecordMetadata.setStartTime(startTime);
        dataRecordMetadata.setSnapshotVersion(snapshotVersion);
        dataRecordMetadata.setDispatchedTimestamp(dispatchedTimestamp);
        dataRecordMetadata.setStatus(status != null ? DataRecordStatus.valueOf(status) : null);
        dataRecordMetadata.setSubmittedProtocolVersion(submittedProtocolVersion);
        // Dispatch metadata, including its status, is null whenever the flag column reads false.
        dataRecordMetadata.setDispatchMetadata(parseDispatchMetadata(cursor));

        if (CursorUtils.containsColumn(cursor, "_tags") && !CursorUtils.isNull(cursor, "_tags")) {
            String tags = CursorUtils.getString(cursor, "_tags");
            dataRecordMetadata.setTags(Arrays.asList(tags.split(",")));
        }

        return dataRecordMetadata;
    }

    /**
     * Reads the dispatch metadata when its flag column is set, and otherwise returns null. A
     * stored due date of 0 becomes null. A stored status name must match a DispatchMetadata.Status
     * constant, or valueOf throws.
     */
    public static DispatchMetadata parseDispatchMetadata(Cursor cursor) {
        boolean hasDispatchMetadata = CursorUtils.getBoolean(cursor, Columns.HAS_DISPATCH_METADATA);

        if (hasDispatchMetadata) {
            String notes = CursorUtils.getString(cursor, Columns.DISPATCH_METADATA_NOTES);
            String priority = CursorUtils.getString(cursor, Columns.DISPATCH_METADATA_PRIORITY);
            long l = CursorUtils.getLong(cursor, Columns.DISPATCH_METADATA_DUE_DATE);
            Long dueDate = l != 0 ? l : null;
            Coordinates coordinates = parseCoordinates(cursor);
            final String status = CursorUtils.getString(cursor, Columns.DISPATCHED_STATUS);

            return new DispatchMetadata(notes, priority, dueDate, coordinates, status != null ? DispatchMetadata.Status.valueOf(status) : null);
        } else {
            return null;
        }
    }

    /**
     * Reads the coordinates only when their flag column is set; otherwise returns null.
     */
    private static Coordinates parseCoordinates(Cursor cursor) {
        boolean hasCoordinates = CursorUtils.getBoolean(cursor, Columns.HAS_DISPATCH_METADATA_COORDINATES);

        if (hasCoordinates) {
            double longitude = CursorUtils.getDouble(cursor, Columns.DISPATCH_METADATA_COORDINATES_LONGITUDE);
            double latitude = CursorUtils.getDouble(cursor, Columns.DISPATCH_METADATA_COORDINATES_LATITUDE);
            double altitude = CursorUtils.getDouble(cursor, Columns.DISPATCH_METADATA_COORDINATES_ALTITUDE);

            return new Coordinates(longitude, latitude, altitude);
        } else {
            return null;
        }
    }

    /**
     * True when a row exists for the id in the given format. The cursor is closed in finally even
     * if getCount throws.
     */
    private boolean exists(String dataRecordId, DataRecordFormat dataRecordFormat) {
        Cursor cursor = null;

        try {
            cursor = query(dataRecordId, dataRecordFormat);
            return cursor.getCount() > 0;
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    /**
     * An OPEN record gets one file per snapshot, and every other format uses the id alone.
     * Example: ("abc", OPEN, 2) gives "abc-open-2", while ("abc", DRAFT, 2) gives "abc", so DRAFT
     * and DISPATCHED records share one file.
     */
    private static String getFileId(String dataRecordId, DataRecordFormat dataRecordFormat, int snapshotVersion) {
        return dataRecordFormat == DataRecordFormat.OPEN ? getOpenDraftFileId(dataRecordId, snapshotVersion) : dataRecordId;
    }

    /**
     * Example: id "abc" with snapshot 0 gives "abc-open-0", the name the version 9 upgrade step
     * gives to existing open files.
     */
    private static String getOpenDraftFileId(String dataRecordId, int snapshotVersion) {
        return dataRecordId + "-open-" + snapshotVersion;
    }

    /**
     * Maps every metadata field to its column in the current schema. Callers such as
     * replaceDraftModel then overwrite SNAPSHOT_VERSION or DATA_RECORD_FORMAT on the result before
     * writing it.
     */
    private static ContentValues makeContentValues(DataRecordMetadata dataRecordMetadata) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(Columns.DATA_RECORD_ID, dataRecordMetadata.getId());
        contentValues.put(Columns.CLIENT_UNIQUE_ID, dataRecordMetadata.getClientUniqueId());
        contentValues.put(Columns.PROTOCOL_VERSION, dataRecordMetadata.getProtocolVersion());
        contentValues.put(Columns.DISPATCHED_ID, dataRecordMetadata.getDispatchedId());
        contentValues.put(Columns.FORM_ID, dataRecordMetadata.getFormId());
        contentValues.put(Columns.NAME, dataRecordMetadata.getName());
        contentValues.put(Columns.TIMESTAMP, dataRecordMetadata.getTimestamp());
        contentValues.put(Columns.DELETABLE, CursorUtils.toInt(dataRecordMetadata.isDeletable()));
        contentValues.put(Columns.DECLINED, CursorUtils.toInt(dataRecordMetadata.isDeclined()));
        contentValues.put(Columns.DATA_RECORD_FORMAT, dataRecordMetadata.getFormat().name());

        populateDispatchMetadata(contentValues, dataRecordMetadata.getDispatchMetadata());

        contentValues.put(Columns.EDIT_REQUESTED, CursorUtils.toInt(dataRecordMetadata.isEditRequested()));
        contentValues.put(Columns.CLIENT_VERSION_NAME, dataRecordMetadata.getClientVersionName());
        contentValues.put(Columns.IN_MEMORY, dataRecordMetadata.isInMemory());

        // START_TIME is put only when it is set, so an update with a null start time keeps the
        // stored value.
        if (dataRecordMetadata.getStartTime() != null) {
            contentValues.put(Columns.START_TIME, dataRecordMetadata.getStartTime().getTime());
        }

        contentValues.put(Columns.SNAPSHOT_VERSION, dataRecordMetadata.getSnapshotVersion());
        contentValues.put(Columns.DISPATCHED_TIMESTAMP, dataRecordMetadata.getDispatchedTimestamp());

        contentValues.put(Columns.STATUS, dataRecordMetadata.getStatus() != null ? dataRecordMetadata.getStatus().name() : null);
        contentValues.put(Columns.SUBMITTED_PROTOCOL_VERSION, dataRecordMetadata.getSubmittedProtocolVersion());

        return contentValues;
    }

    /**
     * With no dispatch metadata, only the flag is written as false, and the old dispatch columns
     * are left as they are on update. DISPATCHED_STATUS is put only when a status is set, so a
     * null status also leaves the stored value unchanged.
     */
    private static void populateDispatchMetadata(ContentValues contentValues, DispatchMetadata dispatchMetadata) {
        if (dispatchMetadata == null) {
            contentValues.put(Columns.HAS_DISPATCH_METADATA, false);
        } else {
            contentValues.put(Columns.HAS_DISPATCH_METADATA, true);
            contentValues.put(Columns.DISPATCH_METADATA_NOTES, dispatchMetadata.getNotes());
            contentValues.put(Columns.DISPATCH_METADATA_PRIORITY, dispatchMetadata.getPriority());
            contentValues.put(Columns.DISPATCH_METADATA_DUE_DATE, dispatchMetadata.getDueDate());

            if (dispatchMetadata.getStatus() != null) {
                contentValues.put(Columns.DISPATCHED_STATUS, dispatchMetadata.getStatus().name());
            }

            populateDispatchMetadataCoordinates(contentValues, dispatchMetadata.getCoordinates());
        }
    }

    /**
     * The coordinate flag records whether the three values were written; when coordinates are
     * null, only the flag is written as false.
     */
    private static void populateDispatchMetadataCoordinates(ContentValues contentValues, Coordinates coordinates) {
        if (coordinates == null) {
            contentValues.put(Columns.HAS_DISPATCH_METADATA_COORDINATES, false);
        } else {
            contentValues.put(Columns.HAS_DISPATCH_METADATA_COORDINATES, true);
            contentValues.put(Columns.DISPATCH_METADATA_COORDINATES_LONGITUDE, coordinates.getLongitude());
            contentValues.put(Columns.DISPATCH_METADATA_COORDINATES_LATITUDE, coordinates.getLatitude());
            contentValues.put(Columns.DISPATCH_METADATA_COORDINATES_ALTITUDE, coordinates.getAltitude());
        }
    }

    /**
     * Notifies all five URIs, so observers of the list URIs and of the tag URIs all re-query after
     * any change.
     */
    protected void notifyChange() {
        notifyChange(CONTENT_URI);
        notifyChange(CONTENT_INBOX_URI);
        notifyChange(CONTENT_DRAFTS_URI);
        notifyChange(CONTENT_INBOX_TAGS_URI);
        notifyChange(CONTENT_DRAFTS_TAGS_URI);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
