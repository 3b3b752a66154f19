/*
 * Opens the encrypted data-records database as a process-wide singleton and routes data record and
 * tag work to three tables it owns. The constructor builds the draft and inbox tag tables first
 * because the records table is given both. onCreate and onUpgrade pass the same database handle to
 * each table in turn. Most public methods delegate straight to the records table. The list methods
 * drain a records-table cursor into DataRecordMetadata objects and close it.
 */
package com.cytario.prontoforms.data;

import android.content.Context;
import android.database.Cursor;

import com.cytario.forms.DataRecord;
import com.cytario.forms.DataRecordMetadata;
import com.cytario.prontoforms.api.models.datarecords.DataRecordModel;
import com.cytario.prontoforms.common.utils.IOUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DataRecordOpenHelper extends DatabaseHelper {
    public static final String DATABASE_NAME = "v4_0DataRecords";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
     */
    public static final int DATABASE_VERSION = 16;
    public static final int VERSION_16 = 16;
    public static final int VERSION_15 = 15;
    public static final int VERSION_14 = 14;
    public static final int VERSION_13 = 13;
    public static final int VERSION_12 = 12;
    public static final int VERSION_11 = 11;
    public static final int VERSION_10 = 10;
    public static final int VERSION_9 = 9;
    public static final int VERSION_8 = 8;
    public static final int VERSION_7 = 7;
    public static final int VERSION_6 = 6;
    public static final int VERSION_5 = 5;
    public static final int VERSION_4 = 4;
    public static final int VERSION_3 = 3;
    public static final int VERSION_2 = 2;
    public static final int VERSION_1 = 1;

    private static DataRecordOpenHelper _instance;

    /**
     * Double-checked locking creates one instance. It keeps the application context, so the
     * singleton does not hold a shorter-lived context.
     */
    public static DataRecordOpenHelper getInstance(Context context) {
        if (_instance == null) {
            synchronized (DataRecordOpenHelper.class) {
                if (_instance == null)
                    _instance = new DataRecordOpenHelper(context.getApplicationContext());
            }
        }

        return _instance;
    }

    private DataRecordsTable mDataRecordsTable;
    private TagsTable mDraftTagsTable;
    private TagsTable mInboxTagsTable;

    /**
     * Order matters: both tag tables must exist before the records table is built with them.
     */
    DataRecordOpenHelper(final Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
        mDraftTagsTable = new DraftTagsTable(this);
        mInboxTagsTable = new InboxTagsTable(this);
        mDataRecordsTable = new DataRecordsTable(this, mDraftTagsTable, mInboxTagsTable);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The base onCreate stamps the current SQLCipher version for this database name, so a
        // brand-new file never reports that migration is needed.
        super.onCreate(db);
        mDataRecordsTable.onCreate(db);
        mDraftTagsTable.onCreate(db);
        mInboxTagsTable.onCreate(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Each table receives the old version and decides for itself which steps to run.
        mDataRecordsTable.onUpgrade(db, oldVersion);
        mDraftTagsTable.onUpgrade(db, oldVersion);
        mInboxTagsTable.onUpgrade(db, oldVersion);

        // Databases older than version 6 get the tag tables created here
        if (oldVersion < 6) {
            mDraftTagsTable.onCreate(db);
            mInboxTagsTable.onCreate(db);
        }
    }

    /**
     * Identical to getDataRecord; the DraftLoadException comes from the records table lookup.
     */
    public DataRecord loadDraft(final DataRecordMetadata metadata) throws DraftLoadException {
        return getDataRecord(metadata);
    }

    public void deleteDataRecord(final DataRecordMetadata metadata) {
        mDataRecordsTable.delete(metadata);
    }

    public void deleteOpenDataRecord(final DataRecordMetadata metadata) {
        mDataRecordsTable.deleteOpenDataRecord(metadata);
    }

    public void resetOpenDRSnapshotVersion(final DataRecordMetadata metadata) {
        mDataRecordsTable.resetOpenDRSnapshotVersion(metadata);
    }

    public void replaceDraft(final DataRecordMetadata metadata, final DataRecordModel model) {
        mDataRecordsTable.replaceDraftModel(metadata, model);
    }

    public DataRecordsTable getTable() {
        return mDataRecordsTable;
    }

    public void saveDraft(final DataRecordMetadata metadata, final DataRecordModel model) {
        mDataRecordsTable.saveDraftModel(metadata, model);
    }

    public void convertOpenDataRecordToDraft(final DataRecordMetadata metadata) {
        mDataRecordsTable.convertOpenDataRecordToDraft(metadata);
    }

    public boolean draftExists(final DataRecordMetadata metadata) {
        return mDataRecordsTable.draftExists(metadata);
    }

    public DataRecord getDataRecord(final DataRecordMetadata metadata) throws DraftLoadException {
        final DataRecordModel model = mDataRecordsTable.getDraftModel(metadata);
        // The metadata passed in is paired with the loaded model as is; nothing checks that they
        // describe the same record.
        return new DataRecord(metadata, model);
    }

    public DataRecordMetadata getDataRecordMetadata(final String id) {
        return mDataRecordsTable.getDataRecordMetadata(id);
    }

    public DataRecordMetadata getDataRecordMetadataByDispatchedId(final String dispatchedId) {
        return mDataRecordsTable.getDataRecordMetadataByDispatchedId(dispatchedId);
    }

    public DataRecordMetadata getDataRecordMetadataByClientId(final String clientId) {
        return mDataRecordsTable.getDataRecordMetadataByClientId(clientId);
    }

    /**
     * Drains the cursor the same way as cursorToDataRecordMetadataList, written inline.
     */
    public List<DataRecordMetadata> getOpenDrafts() {
        final List<DataRecordMetadata> list = new ArrayList<>();
        final Cursor cursor = mDataRecordsTable.queryOpenDrafts();

        try {
            while (cursor.moveToNext()) {
                final DataRecordMetadata metadata = DataRecordsTable.parse(cursor);
                list.add(metadata);
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }

        return list;
    }

    public List<DataRecordMetadata> getDraftsByForm(final String id) {
        final Cursor cursor = mDataRecordsTable.queryDraftsByForm(id);
        return cursorToDataRecordMetadataList(cursor);
    }

    public List<DataRecordMetadata> getDispatchedDataRecordsByForm(final String id) {
        final Cursor cursor = mDataRecordsTable.queryDispatchedDataRecordsByForm(id);
        return cursorToDataRecordMetadataList(cursor);
    }

    /**
     * Parses each row with DataRecordsTable.parse in cursor order. The cursor is closed even if
     * parse throws, and an empty cursor yields an empty list.
     */
    private List<DataRecordMetadata> cursorToDataRecordMetadataList(final Cursor cursor) {
        final List<DataRecordMetadata> list = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                final DataRecordMetadata metadata = DataRecordsTable.parse(cursor);
                list.add(metadata);
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }

        return list;
    }

    /**
     * Only the records table is asked to clear its rows; this call does not touch the tag tables.
     */
    public void deleteAll() {
        mDataRecordsTable.deleteAllRows();
    }

    /**
     * Only the draft tag table has a getter; the inbox tag table stays private to this helper.
     */
    public TagsTable getDraftTagsTable() {
        return mDraftTagsTable;
    }
}
