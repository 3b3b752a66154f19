/*
 * Keeps data records waiting for upload: one metadata row per upload in the upload_drs table, the
 * record body written through writeToFile under the data record id, and the record's tags in a
 * separate outbox tags table. Callers save through insertOrUpdateContent, which picks insert or
 * update by unique upload id and runs the row, content and tag writes in one transaction, then
 * notifies both content URIs. Reads come through the content-provider query, which joins tags onto
 * each row, or through the typed query and lookup methods, which rebuild DataRecordMetadata with
 * parse. An outbox item count in ItemsCountStore is recomputed from the table after inserts and
 * single deletes. onUpgrade rebuilds or extends older schemas and regenerates stored content and
 * manifests.
 */
package com.cytario.prontoforms.data;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import com.cytario.forms.DataRecord;
import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.forms.manage.ItemsCountStore;
import com.cytario.prontoforms.UploadManifestFactory;
import com.cytario.prontoforms.api.models.datarecords.DataRecordModel;
import com.cytario.prontoforms.api.models.datarecords.DataRecordModelKt;
import com.cytario.prontoforms.api.models.datarecords.LegacyDataRecordModel;
import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.utils.CursorUtils;
import com.cytario.prontoforms.utils.FileUtils;
import com.cytario.prontoforms.utils.JsonUtils;

import java.io.IOException;
import java.util.Arrays;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.slf4j.event.Level;

public class UploadDRsTable extends Table {
    /**
     * Queries on this URI return upload rows joined with their tags; notifyChange signals it
     * together with the tags URI after every write.
     */
    public static final Uri CONTENT_URI =
        Uri.parse("content://com.icf.icfsightline.data.item/upload_drs");
            
    /**
     * Queries on this URI are answered by mOutboxTagsTable.queryTags() rather than by this table.
     */
    public static final Uri CONTENT_TAGS_URI =
        Uri.parse("content://com.icf.icfsightline.data.item/upload_drs/outbox_tags");
    
    public static final String TABLE_NAME = "upload_drs";

    /**
     * The format arguments must stay in the same order as the placeholders. The record body has no
     * column here: it is kept outside the row, which is why the version 3 migration reads the old
     * _json column and hands it to insert as content.
     */
    private static final String CREATE_TABLE =
        String.format(
            "CREATE TABLE %s (" +
                    "%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "%s TEXT, " + // DATA_RECORD_ID
                    "%s TEXT, " + // UNIQUE_UPLOAD_ID
                    "%s TEXT, " + // CLIENT_UNIQUE_ID
                    "%s TEXT, " + // PROTOCOL_VERSION
                    "%s TEXT, " + // DISPATCHED_ID
                    "%s TEXT, " + // FORM_ID
                    "%s TEXT, " + // NAME
                    "%s INTEGER, " + // TIMESTAMP
                    "%s INTEGER, " + // DECLINED
                    "%s TEXT);", // UPLOAD_MANIFEST
            TABLE_NAME,
            BaseColumns._ID,
            Columns.DATA_RECORD_ID,
            Columns.UNIQUE_UPLOAD_ID,
            Columns.CLIENT_UNIQUE_ID,
            Columns.PROTOCOL_VERSION,
            Columns.DISPATCHED_ID,
            Columns.FORM_ID,
            Columns.NAME,
            Columns.TIMESTAMP,
            Columns.DECLINED,
            Columns.UPLOAD_MANIFEST);

    /**
     * LEFT JOIN keeps rows that have no tags; for them the grouped tag column is null, which parse
     * checks before splitting.
     */
    private static final String JOIN_OUTBOX_TAGS_TABLE =
        TABLE_NAME + " LEFT JOIN " + "outbox_tags" + " ON " +
        getFullName(Columns.DATA_RECORD_ID) + " = " + OutboxTagsTable.getFullName("_form_id");

    /**
     * One sub-select for a single tag. COLLATE NOCASE makes the tag comparison case-insensitive,
     * and its one ? must be bound to that tag's value.
     */
    public static final String OUTBOX_TAGS_WHERE_TEMPLATE =
        "SELECT " +
        OutboxTagsTable.getFullName("_form_id") +
        " FROM " + "outbox_tags" +
        " WHERE " + OutboxTagsTable.getFullName("_form_tag") + " COLLATE NOCASE" +
        " = ?";

    private static final int UPLOADED_DRS = 0;
    private static final int TAGS = 1;

    /**
     * Maps the two content URIs to the UPLOADED_DRS and TAGS codes used by query and matches.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("com.icf.icfsightline.data.item", TABLE_NAME, UPLOADED_DRS);
        MATCHER.addURI("com.icf.icfsightline.data.item", TABLE_NAME + "/outbox_tags", TAGS);
    }

    public static class Columns implements BaseColumns {
        public static final String UNIQUE_UPLOAD_ID = "_unique_upload_id";
        public static final String DATA_RECORD_ID = "_data_record_id";
        public static final String CLIENT_UNIQUE_ID = "_client_unique_id";
        public static final String PROTOCOL_VERSION = "_protocol_version";
        public static final String DISPATCHED_ID = "_dispatched_id";
        public static final String FORM_ID = "_form_id";
        public static final String NAME = "_name";
        public static final String TIMESTAMP = "_timestamp";
        public static final String DECLINED = "_declined";
        
        public static final String UPLOAD_MANIFEST = "_upload_manifest";
    }
    
    /**
     * Qualifies a column with the table name so it is unambiguous in the joined query, e.g.
     * "_data_record_id" becomes "upload_drs._data_record_id".
     */
    public static String getFullName(final String columnName) {
        return TABLE_NAME + "." + columnName;
    }

    /**
     * With tagCount 2 this returns " upload_drs._data_record_id IN (<sub-select> INTERSECT
     * <sub-select>)", so the caller must pass two selection args, one tag each. A tagCount of 0 or
     * 1 still yields one sub-select with one placeholder.
     */
    public static String getOutboxTagsWhereClause(final int tagCount) {
        final StringBuilder builder = new StringBuilder(OUTBOX_TAGS_WHERE_TEMPLATE);

        // One sub-select per tag, intersected so that every tag must match.
        for (int i = 1; i < tagCount; i++) {
            builder.append(" INTERSECT ");
            builder.append(OUTBOX_TAGS_WHERE_TEMPLATE);
        }

        return String.format(" %s IN (%s)", getFullName(Columns.DATA_RECORD_ID), builder.toString());
    }

    /**
     * Persists the outbox item count that updateCount and setCount keep in step with the table.
     */
    private ItemsCountStore mItemsCountStore;
    private TagsTable mOutboxTagsTable;
    
    /**
     * The count store is built from the helper's context, so super must run before it.
     */
    public UploadDRsTable(ItemDatabaseHelper helper, TagsTable outboxTagsTable) {
        super(helper, TABLE_NAME);
        
        mOutboxTagsTable = outboxTagsTable;
        mItemsCountStore = new ItemsCountStore(getContext());
    }
    
    /**
     * Computes the count only when none has been stored yet; after that, insert, delete and
     * deleteAllRows keep it current.
     */
    public void initItemsCount() {
        if (!mItemsCountStore.countExists(ItemsCountStore.ItemType.OUTBOX)) {
        	// If the number of items hasn't been initialized, do so.
			updateCount();
        }
    }
    
    @Override
    public boolean matches(Uri uri) {
        return MATCHER.match(uri) != UriMatcher.NO_MATCH;
    }
    
    /**
     * Creates the current schema, used both on first creation and when the version 3 migration
     * rebuilds the table.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }
    
    /**
     * The steps run in version order. A database at version 2 goes through both blocks: the
     * rebuild already creates _upload_manifest, so the second block skips the ALTER and only
     * regenerates content and manifests.
     */
    public void onUpgrade(SQLiteDatabase db, int fromVersion) {
        if (fromVersion < 3) {
            final String oldTable = TABLE_NAME + "_temp";
            
            // Copy the old table.
            try {
                // Renaming first lets the old rows be read from the temporary table while onCreate
                // builds the new schema under the original name.
                db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + oldTable);
                
                onCreate(db);
                
                Cursor oldCursor = null;
                
                try {
                    oldCursor = db.query(oldTable, null, null, null, null, null, null);
                    
                    while (oldCursor.moveToNext()) {
                        // parse reads only the metadata columns; a missing _tags column is
                        // tolerated, so it also works on the old layout.
                        final DataRecordMetadata metadata = parse(oldCursor);
                        final String content = CursorUtils.getString(oldCursor, "_json");
                        final String uniqueUploadId = CursorUtils.getString(oldCursor, Columns.UNIQUE_UPLOAD_ID);
                        
						// Old rows have no upload manifest yet, so null is stored for it.
                        insert(db, uniqueUploadId, metadata, content, null);
                    }
                } finally {
                    // Closed before the temporary table is dropped, whether or not copying
                    // succeeded.
                    IOUtils.closeQuietly(oldCursor);
                }

                // Delete the old table.
                db.execSQL("DROP TABLE " + oldTable);
            } catch (Exception ex) {
                // Any failure while rebuilding reaches the caller as an unchecked exception, so
                // the upgrade does not carry on with a half-migrated table.
                throw new RuntimeException("UploadDRs table upgrade failed", ex);
            }
        }
        // Versions below 12 need the manifest column and content regenerated in the upload format
        // with a manifest.
        if (fromVersion < 12) {
            if (fromVersion >= 3) {
                db.execSQL("ALTER TABLE upload_drs ADD COLUMN _upload_manifest TEXT");
            }
            // Taken from the first account_details row; it stays null when that table is empty and
            // is then passed on as null.
            String userId = null;
            try (Cursor accountDetails = db.query("account_details", null, null, null, null, null, null)) {
                if (accountDetails.moveToNext()) {
                    userId = CursorUtils.getString(accountDetails, "user_id");
                }
            }

            // Each row's unique upload id already exists in the table, so insertOrUpdateContent
            // normally takes the update path for it.
            try (Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    DataRecordMetadata metadata = parse(cursor);
                    final String jsonBody;
                    try {
                        // A row whose content cannot be read is logged and left unchanged; the
                        // loop moves on to the next row.
                        jsonBody = readFromFile(metadata.getId());
                    } catch (IOException e) {
                        LogUtils.log(UploadDRsTable.class, Level.ERROR, "Cannot read data record JSON", e);
                        continue;
                    }
                    // Content stored by older versions is read as the legacy model and converted
                    // with the row's metadata and the account user id.
                    final DataRecordModel model = DataRecordModelKt.toCurrentModel(
                            JsonUtils.fromJson(jsonBody, LegacyDataRecordModel.class), metadata, userId);
                    final DataRecord dataRecord = new DataRecord(metadata, model);
                    String uniqueUploadId = CursorUtils.getString(cursor, Columns.UNIQUE_UPLOAD_ID);
                    // The regenerated upload string becomes the new stored content, and its byte
                    // length is what the manifest generation receives.
                    String uploadString = dataRecord.toUploadString(userId, false);

                    String uploadManifest = null;
                    try {
                        // If manifest generation fails it is logged and the row is still saved,
                        // with a null manifest.
                        uploadManifest = UploadManifestFactory.generateUploadManifest(
                                db, dataRecord, uploadString.getBytes().length);
                    } catch (IOException e) {
                        LogUtils.log(UploadDRsTable.class, Level.INFO, "Failed to generate upload manifest:  " + dataRecord.getClientUniqueId(), e);
                    }

                    // Passes the upgrade's db explicitly so the write does not go through
                    // openWritable while the upgrade is running.
                    insertOrUpdateContent(db, uniqueUploadId, dataRecord.getMetadata(), uploadString, uploadManifest);
                }
            }
        }
    }
    
    /**
     * Only the two matched URIs produce a cursor; any other URI returns null without a
     * notification URI.
     */
    @Override
    public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        android.database.Cursor cursor = null;

        switch (MATCHER.match(uri)) {
        case UPLOADED_DRS:
            // Note that the passed projection is ignored in this case,
            // since the joined tags columns are always selected.
            //
            cursor = queryUploads(openReadable(), selection, selectionArgs, sortOrder);
            break;
        case TAGS:
            cursor = mOutboxTagsTable.queryTags();
            break;
        }

        if (cursor != null) {
            // Registering the notification URI lets observers re-query when notifyChange fires
            // after a write.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException();
    }

    /**
     * Generic provider writes are rejected; changes go through insertOrUpdateContent,
     * delete(String) and deleteAllRows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * Removes the row by data record id. The count is recomputed only when a row was actually
     * deleted, but the tags are deleted and observers notified in every case.
     */
    public void delete(final String dataRecordId) {
        final SQLiteDatabase db = openWritable();
        
        if (db.delete(TABLE_NAME, Columns.DATA_RECORD_ID + " = ?",
            new String[] { dataRecordId }) > 0) {
            updateCount();
        }
        
        mOutboxTagsTable.delete(db, dataRecordId);

        notifyChange();
    }
    
    /**
     * Row and tag deletion share one transaction. If the directory deletion throws, the
     * transaction ends without being marked successful and both deletions roll back. The count is
     * set to 0 directly instead of being re-queried.
     */
    public void deleteAllRows() {
        final SQLiteDatabase db = openWritable();

        try {
            db.beginTransaction();
            
            if (db.delete(TABLE_NAME, null, null) > 0) {
                setCount(0);
            }

            FileUtils.deleteDirectory(getFilesDirectory(), false);

            mOutboxTagsTable.deleteAllRows(db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        
        notifyChange();
    }

    /**
     * All rows in insertion order, without the tag join.
     */
    public android.database.Cursor query() {
        return openReadable().query(
            TABLE_NAME, null, null, null, null, null, BaseColumns._ID);
    }
    
    /**
     * Rows for one data record id, without tags, so parse leaves the tags unset.
     */
    public android.database.Cursor query(final String dataRecordId) {
        return openReadable().query(
            TABLE_NAME, null, Columns.DATA_RECORD_ID + " = ?", new String[] { dataRecordId }, null, null, null, null);
    }
    
    /**
     * Grouping by data record id collapses the LEFT JOIN to one row per record, with its tags
     * gathered by GROUP_CONCAT. A selection built by getOutboxTagsWhereClause filters by tag; a
     * null sort order falls back to _ID.
     */
    public android.database.Cursor queryUploads(final SQLiteDatabase db, final String selection, final String[] selectionArgs, String sortOrder) {
        if (sortOrder == null) {
        	sortOrder = BaseColumns._ID;
        }

        return db.query(
            JOIN_OUTBOX_TAGS_TABLE, new String[] { getFullName("*"), OutboxTagsTable.GROUP_CONCAT },
            selection, selectionArgs, getFullName(Columns.DATA_RECORD_ID), null, sortOrder, null);
    }

    /**
     * Returns the raw stored content, or null after logging when it cannot be read.
     */
    public String getDataRecordContent(String id) {
        try {
            return readFromFile(id);
        } catch (IOException e) {
            LogUtils.log(UploadDRsTable.class, Level.ERROR, "Failed to load upload data record content with ID: " + id);
            return null;
        }
    }

    /**
     * Content saved under a protocol older than 5.14 (e.g. "5.13") is in the legacy shape and is
     * converted with the current account's user id; newer content parses straight into the current
     * model. A read failure returns null.
     */
    public DataRecord getDataRecord(final DataRecordMetadata metadata) {
        try {
            final String jsonBody = readFromFile(metadata.getId());

            if (metadata.isProtocolVersionOlderThan("5.14")) {
                final String userId = ApplicationStore.getInstance().getAccountDetails().getUserId();
                final DataRecordModel model = DataRecordModelKt.toCurrentModel(
                        JsonUtils.fromJson(jsonBody, LegacyDataRecordModel.class), metadata, userId);
                return new DataRecord(metadata, model);
            }

            final DataRecordModel model = JsonUtils.fromJson(jsonBody, DataRecordModel.class);
            return new DataRecord(metadata, model);
        } catch (IOException e) {
            LogUtils.log(UploadDRsTable.class, Level.ERROR, "Failed to load upload data record content with ID: " + metadata.getId());
            return null;
        }
    }

    /**
     * Returns the metadata of the first matching row, or null when none matches.
     */
    public DataRecordMetadata getDataRecordMetadata(final String dataRecordId) {
        android.database.Cursor cursor = null;

        try {
            cursor = query(dataRecordId);

            if (cursor.moveToNext()) {
                return parse(cursor);
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        
        return null;
    }

    /**
     * Rejects metadata with no protocol version, because getDataRecord needs it to choose how to
     * parse the content. An IOException from writing the content is rethrown unchecked, and
     * observers are notified after either path.
     */
    public void insertOrUpdateContent(String uniqueUploadId, DataRecordMetadata metadata,
                                      String content, String uploadManifest) {
        if (metadata.getProtocolVersion() == null) {
            throw new IllegalArgumentException("Upload must have a set protocol version to save!");
        }

        try {
            if (exists(uniqueUploadId)) {
                update(openWritable(), uniqueUploadId, metadata, content, uploadManifest);
            } else {
                insert(openWritable(), uniqueUploadId, metadata, content, uploadManifest);
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }

        notifyChange();
    }

    /**
     * Same as the other overload, but on the given database; onUpgrade uses it to stay on the
     * database it was handed.
     */
    public void insertOrUpdateContent(SQLiteDatabase db, String uniqueUploadId,
                                      DataRecordMetadata metadata, String content,
                                      String uploadManifest) {
        if (metadata.getProtocolVersion() == null) {
            throw new IllegalArgumentException("Upload must have a set protocol version to save!");
        }

        try {
            if (exists(db, uniqueUploadId)) {
                update(db, uniqueUploadId, metadata, content, uploadManifest);
            } else {
                insert(db, uniqueUploadId, metadata, content, uploadManifest);
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }

        notifyChange();
    }
    
    /**
     * Row, content and tags are written in one transaction. The count is recomputed inside it so
     * the query sees the new row. The content and tags are written even when the row insert
     * returns -1.
     */
    private void insert(final SQLiteDatabase db, final String uniqueUploadId,
        final DataRecordMetadata metadata, final String content, final String uploadManifest) throws IOException {       
        db.beginTransaction();
        
        try {
            final String id = metadata.getId();

            if (db.insert(TABLE_NAME, null, makeContentValues(uniqueUploadId, metadata, uploadManifest)) !=-1) {
				// Increment the number of items, but only if the DR was inserted without error.
                updateCount(db);
            }
            			
            // Content is keyed by the data record id, the same key getDataRecord and
            // getDataRecordContent read with.
            writeToFile(id, content);
            mOutboxTagsTable.insert(db, metadata.getId(), metadata.getTags());
            
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Matches the row by unique upload id and rewrites every column. The count is left alone
     * because the number of rows does not change; the tags are replaced through
     * mOutboxTagsTable.update.
     */
    private void update(final SQLiteDatabase db, final String uniqueUploadId,
        final DataRecordMetadata metadata, final String content,
                        final String uploadManifest) throws IOException {
        db.beginTransaction();
        
        try {
            final String id = metadata.getId();
            
            db.update(TABLE_NAME,
                makeContentValues(uniqueUploadId, metadata, uploadManifest), Columns.UNIQUE_UPLOAD_ID + " = ?",
                new String[] { uniqueUploadId });
            
            writeToFile(id, content);
            mOutboxTagsTable.update(db, metadata.getId(), metadata.getTags());
            
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Convenience for callers outside a transaction; it counts on the readable database.
     */
    private void updateCount() {
        updateCount(openReadable());
    }
    
    /**
     * Counts the grouped rows from queryUploads, so the stored count is the number of distinct
     * data record ids, not raw rows.
     */
    private void updateCount(final SQLiteDatabase db) {
        android.database.Cursor cursor = null;
        
        try {
            cursor = queryUploads(db, null, null, null);
            setCount(cursor.getCount());
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }
    
    private void setCount(final int count) {
        mItemsCountStore.setCount(ItemsCountStore.ItemType.OUTBOX, count);
    }
    
    /**
     * Both URIs are notified because tag lists and upload rows change together.
     */
    protected void notifyChange() {
        notifyChange(CONTENT_URI);
        notifyChange(CONTENT_TAGS_URI);
    }
    
    /**
     * Existence is decided by unique upload id, not data record id.
     */
    private boolean exists(final SQLiteDatabase db, final String uniqueUploadId) {
        boolean exists = false;
        Cursor cursor = null;
        
        try {
            cursor = db.query(TABLE_NAME, null, Columns.UNIQUE_UPLOAD_ID + " = ?", new String[] { uniqueUploadId }, null, null, null, null);
            
            exists = cursor.getCount() > 0;
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        
        return exists;
    }    
    
    public boolean exists(final String uniqueUploadId) {
        return exists(openReadable(), uniqueUploadId);
    }
    
    /**
     * _id is left out so AUTOINCREMENT assigns it. The declined flag is stored as an integer
     * through CursorUtils.toInt, and a null manifest is stored as SQL NULL.
     */
    private static ContentValues makeContentValues(final String uniqueUploadId,
                                                   final DataRecordMetadata metadata, final String uploadManifest) {
        final ContentValues values = new ContentValues();
        values.put(Columns.UNIQUE_UPLOAD_ID, uniqueUploadId);
        values.put(Columns.DATA_RECORD_ID, metadata.getId());
        values.put(Columns.CLIENT_UNIQUE_ID, metadata.getClientUniqueId());
        values.put(Columns.PROTOCOL_VERSION, metadata.getProtocolVersion());
        values.put(Columns.DISPATCHED_ID, metadata.getDispatchedId());
        values.put(Columns.FORM_ID, metadata.getFormId());
        values.put(Columns.NAME, metadata.getName());
        values.put(Columns.TIMESTAMP, metadata.getTimestamp());
        values.put(Columns.DECLINED, CursorUtils.toInt(metadata.isDeclined()));
        values.put(Columns.UPLOAD_MANIFEST, uploadManifest);
        return values;
    }
    
    /**
     * The format is always set to UPLOAD. Tags are present only in joined queries, where a grouped
     * value "a,b" becomes the list [a, b]; otherwise the tags stay unset.
     */
    public static DataRecordMetadata parse(final android.database.Cursor cursor) {
        final String id = CursorUtils.getString(cursor, Columns.DATA_RECORD_ID);
        final String clientId = CursorUtils.getString(cursor, Columns.CLIENT_UNIQUE_ID);
        final String protocolVersion = CursorUtils.getString(cursor, Columns.PROTOCOL_VERSION);
        final String dispatchedId = CursorUtils.getString(cursor, Columns.DISPATCHED_ID);
        final String formId = CursorUtils.getString(cursor, Columns.FORM_ID);
        final String name = CursorUtils.getString(cursor, Columns.NAME);
        final long timestamp = CursorUtils.getLong(cursor, Columns.TIMESTAMP);
        final boolean declined = CursorUtils.getBoolean(cursor, Columns.DECLINED);
        
        final DataRecordMetadata metadata = new DataRecordMetadata(
            id, clientId, DataRecordMetadata.DataRecordFormat.UPLOAD, formId, name, timestamp, protocolVersion);
        
        metadata.setDispatchedId(dispatchedId);
        metadata.setDeclined(declined);
        
        if (CursorUtils.containsColumn(cursor, "_tags")
                && !CursorUtils.isNull(cursor, "_tags")) {
            String tagsString = CursorUtils.getString(cursor, "_tags");
            metadata.setTags(Arrays.asList(tagsString.split(",")));
        }
        return metadata;
    }
    
    /**
     * Returns the metadata of the first row with this client unique id, or null.
     */
    public DataRecordMetadata getDataRecordMetadataByClientId(final String clientUniqueId) {
        android.database.Cursor cursor = null;
        
        try {
            cursor = queryFormByClientDataRecordId(clientUniqueId);
            
            if (cursor.moveToNext()) {
                return parse(cursor);
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        
        return null;
    }    
    
    /**
     * Reads through the helper directly. The result has no tag column, so parsed metadata from it
     * carries no tags.
     */
    private android.database.Cursor queryFormByClientDataRecordId(final String clientUniqueId) {
        return getHelper().openReadable().query(TABLE_NAME, null, Columns.CLIENT_UNIQUE_ID + " = ?", new String[] {
            clientUniqueId
        }, null, null, null);
    }
}
