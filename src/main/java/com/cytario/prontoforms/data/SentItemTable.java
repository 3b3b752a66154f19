/*
 * Stores sent items in a local table and serves them through content URIs, joining each item to
 * its rows in the sent tags table so that a query returns one row per item with a combined tags
 * column. saveSentItems loads a server response: it streams a JSON array, updates or inserts each
 * item and its tags inside one transaction, and stamps every row with the current reconcile id.
 * Afterwards it deletes every row that carries a different reconcile id. Writes through insert,
 * update and delete notify observers of both the item URI and the tags URI, and parse turns a
 * cursor row back into SentItemMetadata.
 */
package com.cytario.prontoforms.data;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.cytario.forms.SentItemMetadata;
import com.cytario.forms.manage.SentItemResponse;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.utils.CursorUtils;
import com.cytario.prontoforms.utils.JsonUtils;
import com.cytario.prontoforms.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;
import net.sqlcipher.database.SQLiteStatement;

import org.slf4j.event.Level;

/**
 * Every write path here also writes mSentTagsTable or notifies the tags URI, which keeps tag data
 * in step with the sent rows.
 */
public final class SentItemTable extends Table {

    public static final String TABLENAME = "sentitem";

    /**
     * The single-item type is returned only for SENTITEM_ID URIs; every other URI, including ones
     * that match nothing, gets the directory type.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/sentitems";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/sentitem";
    public static final String CONTENT_NAME = "sent";
    /**
     * Appending one identifier segment to this URI gives a single-item URI, which the matcher maps
     * to SENTITEM_ID.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.icf.icfsightline.data.item/" + CONTENT_NAME);
    /**
     * Notified after every write to this table, because the tag lists come from the sent rows.
     */
    public static final Uri CONTENT_TAGS_URI = Uri.parse("content://com.icf.icfsightline.data.item/" + SentTagsTable.TABLE_NAME);

    public static final String COLUMN_IDENTIFIER = "identifier";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ITERATION_ID = "iterationId";
    public static final String COLUMN_CLIENT_ID = "clientId";
    public static final String COLUMN_REFERENCE_NUMBER = "referenceNumber";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_SENTBOX_STATE = "sentboxState";
    public static final String COLUMN_DOCUMENTS_JSON = "documents_json";
    public static final String COLUMN_ERROR_MESSAGE = "errorMessage";
    public static final String COLUMN_CREATED = "created";
    public static final String COLUMN_UPLOADED = "uploaded";
    public static final String COLUMN_LAST_UPDATED = "lastUpdated";
    public static final String COLUMN_KEEP_DATA = "keepData";
    public static final String COLUMN_LOCAL_RECONCILE_ID = "localReconcileId";
    /**
     * Although named _id, this column holds the item's position: 0-based order in the server
     * response, or a negative value from createNewPosition.
     */
    public static final String COLUMN_LOCAL_ITEM_POSITION = "_id";
    public static final String COLUMN_LOCAL_DATA_ID = "localDataId";
    public static final String COLUMN_EDITABLE = "editable";

    /**
     * A LEFT JOIN keeps items that have no tags; their tag columns are NULL, so the grouped tag
     * string for them is NULL too.
     */
    public static final String JOIN_SENT_TAGS_TABLE = TABLENAME + " LEFT JOIN " + SentTagsTable.TABLE_NAME
            + " ON " + getFullName(SentItemTable.COLUMN_IDENTIFIER) + " = "
            + SentTagsTable.getFullName("_form_id");

    /**
     * Subquery for the identifiers of items that have a tag equal to the bound argument, ignoring
     * case; each use needs one selection argument.
     */
    public static final String SENT_TAGS_WHERE_TEMPLATE = String.format("SELECT %s FROM %s WHERE %s COLLATE NOCASE = ?", SentTagsTable.getFullName("_form_id"), SentTagsTable.TABLE_NAME, SentTagsTable.getFullName("_form_tag"));

    /**
     * Codes returned by uriMatcher; query, insert, update, delete and getType switch on them.
     */
    public static final int SENTITEMS = 4;
    public static final int SENTITEM_ID = 5;
    public static final int TAGS = 6;

    /**
     * Maps the list URI, the tags URI and single-item URIs to the codes above; any other URI
     * yields NO_MATCH.
     */
    private final UriMatcher uriMatcher;

    /**
     * The tags table keyed by sent item identifier; the list query joins it, and every bulk write
     * here inserts, updates or deletes its rows.
     */
    private TagsTable mSentTagsTable;

    public static String getFullName(String columnName) {
        return TABLENAME + "." + columnName;
    }

    /**
     * Builds an IN filter that keeps items carrying all the given tags. For example, sizeOfFilters
     * 2 gives the template, then INTERSECT, then the template again, and the caller must pass two
     * tag arguments. A value of 0 or 1 gives the single template with one placeholder.
     */
    public static String getSentTagsWhereClause(int sizeOfFilters) {
        StringBuilder builder = new StringBuilder(SENT_TAGS_WHERE_TEMPLATE);

        for (int i = 1; i < sizeOfFilters; i++) {
            builder.append(" INTERSECT ");
            builder.append(SENT_TAGS_WHERE_TEMPLATE);
        }

        return String.format(" %s IN (%s)", SentItemTable.getFullName(SentItemTable.COLUMN_IDENTIFIER), builder.toString());
    }


    /**
     * identifier is the primary key, so each server item maps to at most one row. The NOT NULL
     * integer columns must be supplied on every insert, while localDataId and the text columns may
     * be NULL.
     */
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLENAME + "(" + COLUMN_IDENTIFIER
            + " TEXT PRIMARY KEY, " + COLUMN_NAME + " TEXT, "
            + COLUMN_CLIENT_ID + " TEXT, " + COLUMN_REFERENCE_NUMBER + " TEXT, "
            + COLUMN_ITERATION_ID + " TEXT, " + COLUMN_STATE + " TEXT, "
            + COLUMN_SENTBOX_STATE + " TEXT, " + COLUMN_ERROR_MESSAGE + " TEXT, "
            + COLUMN_CREATED + " INTEGER NOT NULL, " + COLUMN_UPLOADED + " INTEGER NOT NULL, "
            + COLUMN_LAST_UPDATED + " INTEGER NOT NULL, " + COLUMN_KEEP_DATA + " INTEGER NOT NULL, "
            + COLUMN_LOCAL_RECONCILE_ID + " INTEGER NOT NULL, " + COLUMN_LOCAL_ITEM_POSITION + " INTEGER NOT NULL, "
            + COLUMN_LOCAL_DATA_ID + " TEXT, " + COLUMN_EDITABLE + " INTEGER NOT NULL, "
            + COLUMN_DOCUMENTS_JSON  + " TEXT "
            + ");";

    public static void create(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Databases older than version 7 lose all stored sent items: the table is dropped and
     * recreated empty with the current schema. Newer versions are left untouched.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 7) {
            LogUtils.log(SentItemTable.class, Level.WARN, "Upgrading database from version "
                    + oldVersion + " to " + newVersion);
            db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
            create(db);
        }
    }

    /**
     * The single-item pattern uses "*", so it matches exactly one further path segment of any
     * text.
     */
    public SentItemTable(ItemDatabaseHelper openHelper, TagsTable tagsTable) {
        super(openHelper, TABLENAME);

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI("com.icf.icfsightline.data.item", CONTENT_NAME, SENTITEMS);
        uriMatcher.addURI("com.icf.icfsightline.data.item", SentTagsTable.TABLE_NAME, TAGS);
        uriMatcher.addURI("com.icf.icfsightline.data.item", CONTENT_NAME + "/*", SENTITEM_ID);

        mSentTagsTable = tagsTable;
    }

    @Override
    public boolean matches(Uri uri) {
        // True for any of the three registered patterns.
        return (uriMatcher.match(uri) != UriMatcher.NO_MATCH);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        Cursor cursor;

        // A URI that matches nothing falls through to the default branch and is answered like the
        // list URI.
        switch (uriMatcher.match(uri)) {

            case TAGS:
                cursor = mSentTagsTable.queryTags();
                break;
            case SENTITEM_ID:
                String id = uri.getLastPathSegment();

                StringBuilder whereClause = new StringBuilder();

                // The identifier comes from the URI path, so it is escaped and quoted before being
                // placed into the SQL text.
                whereClause.append(COLUMN_IDENTIFIER + "=").append(
                        DatabaseUtils.sqlEscapeString(id));

                SQLiteQueryBuilder idQueryBuilder = new SQLiteQueryBuilder();
                idQueryBuilder.setTables(JOIN_SENT_TAGS_TABLE);

                // SQLiteQueryBuilder joins this appended clause to the caller's selection with
                // AND, so the caller's selection can only narrow the single-item result.
                idQueryBuilder.appendWhere(whereClause);

                // Grouping by identifier folds the join back to one row per item, and GROUP_CONCAT
                // collects that item's tags into the _tags column.
                cursor = idQueryBuilder.query(openWritable(), new String[]{TABLENAME + ".*", SentTagsTable.GROUP_CONCAT},
                        selection, selectionArgs, TABLENAME + "." + COLUMN_IDENTIFIER, null, sortOrder);

                break;
            case SENTITEMS:
            default:
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables(JOIN_SENT_TAGS_TABLE);

                cursor = queryBuilder.query(openWritable(), new String[]{TABLENAME + ".*", SentTagsTable.GROUP_CONCAT},
                        selection, selectionArgs, TABLENAME + "." + COLUMN_IDENTIFIER, null, sortOrder);
                break;
        }

        // Registering the request URI lets this cursor be re-queried when a later write calls
        // notifyChange on the same URI.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;

    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case SENTITEM_ID:
                return CONTENT_ITEM_TYPE;
            default:
                return CONTENT_TYPE;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        SQLiteDatabase db = openWritable();
        final int uriType = uriMatcher.match(uri);
        // Send the query to the database
        if (uriType == SENTITEMS) {
            db.insert(TABLENAME, null, contentValues);
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Both URIs are notified so that open item cursors and tag lists refresh.
        getContext().getContentResolver().notifyChange(uri, null);
        notifyChange(CONTENT_TAGS_URI);

        return Uri.withAppendedPath(uri, contentValues.getAsString(COLUMN_IDENTIFIER));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = openWritable();
        int uriType = uriMatcher.match(uri);
        int rowsDeleted;
        switch (uriType) {
            case SENTITEMS:
                // List URI: the caller's selection applies to the whole table, and a null
                // selection deletes every row.
                rowsDeleted = db.delete(TABLENAME, selection, selectionArgs);
                break;
            case SENTITEM_ID:
                String id = uri.getLastPathSegment();
                // With no extra selection, only the identifier condition is used. Otherwise the
                // caller's selection is wrapped in parentheses so that an OR inside it cannot
                // widen the match beyond this identifier.
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete(
                            TABLENAME,
                            COLUMN_IDENTIFIER + "=" + DatabaseUtils.sqlEscapeString(id), null
                    );
                } else {
                    rowsDeleted = db.delete(
                            TABLENAME,
                            COLUMN_IDENTIFIER + "=" + DatabaseUtils.sqlEscapeString(id) + " AND ("
                                    + selection + ")",
                            selectionArgs
                    );
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        notifyChange(CONTENT_TAGS_URI);

        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = openWritable();
        int uriType = uriMatcher.match(uri);
        int rowsUpdated;
        switch (uriType) {
            case SENTITEMS:
                // Same URI handling as delete: the list URI updates by selection, and a
                // single-item URI restricts the update to its identifier.
                rowsUpdated = db.update(TABLENAME, values, selection, selectionArgs);
                break;
            case SENTITEM_ID:

                String id = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update(
                            TABLENAME,
                            values,
                            COLUMN_IDENTIFIER + "=" + DatabaseUtils.sqlEscapeString(id),
                            null
                    );
                } else {
                    rowsUpdated = db.update(
                            TABLENAME,
                            values,
                            COLUMN_IDENTIFIER + "=" + DatabaseUtils.sqlEscapeString(id) + " AND ("
                                    + selection + ")",
                            selectionArgs
                    );
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        notifyChange(CONTENT_TAGS_URI);

        return rowsUpdated;
    }

    /**
     * Clears the sent rows and all sent tags in one transaction, so either both are emptied or
     * neither is. Observers are notified only after the transaction ends.
     */
    public void deleteAllRows() {
        SQLiteDatabase db = openWritable();
        try {
            db.beginTransaction();

            db.delete(TABLENAME, null, null);
            mSentTagsTable.deleteAllRows(db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        notifyChange(CONTENT_URI);
        notifyChange(CONTENT_TAGS_URI);
    }

    /**
     * Returns a position below every stored one, so a new row sorts ahead of the server-ordered
     * items. For example, if the smallest stored position is 0, the result is -1; a following call
     * after that row is stored gives -2.
     */
    public long createNewPosition() {

        String[] columns = { "min(" + SentItemTable.COLUMN_LOCAL_ITEM_POSITION + ")" };
        Cursor cursor = openReadable().query(SentItemTable.TABLENAME, columns, null, null, null, null, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {

                return cursor.getLong(0) - 1;
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }

        // Reached only when the cursor is null or has no row; it yields a value from -1000 to -1.
        return new Random().nextInt(1000) - 1000;
    }

    /**
     * The stream must hold one top-level JSON array of sent item objects; anything else makes the
     * reader throw, and the transaction then rolls back.
     */
    public void saveSentItems(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in));
        JsonParser parser = new JsonParser();

        SentItemResponse sentItem;

        int resultsRead = 0;
        // Read once, so every item from this response gets the same reconcile id;
        // deletePastSentItems later removes rows that did not get it.
        int currentReconcileId = UserSettings.getInstance().getReconcileId();

        SQLiteDatabase db = openWritable();
        db.beginTransaction();

        // Compiled once and rebound for each element, which avoids preparing SQL per item.
        SQLiteStatement insert = db.compileStatement(INSERT_STATEMENT);
        SQLiteStatement updateWithName = db.compileStatement(UPDATE_STATEMENT_WITH_NAME);
        SQLiteStatement update = db.compileStatement(UPDATE_STATEMENT);
        try {
            // Read file in stream mode
            reader.beginArray();

            while (reader.hasNext()) {
                // Only one element is materialized at a time, so a large response is never held in
                // memory as a whole.
                JsonElement resultElement = parser.parse(reader);

                sentItem = JsonUtils.fromJson(resultElement, SentItemResponse.class);
                sentItem.setReconcileId(currentReconcileId);
                // Positions follow array order: the first element gets 0, the second 1, and so on.
                sentItem.setPosition(resultsRead++);

                // An item with an empty or null name uses the update that leaves the stored name
                // as it is; otherwise the name is overwritten too.
                long rowsUpdated = TextUtils.isEmpty(sentItem.getName()) ? updateItem(update, sentItem) :
                        updateItemWithName(updateWithName, sentItem);

                // Zero updated rows means no row has this identifier yet, so the item is inserted
                // along with its tags. Otherwise its existing tags are updated.
                if (rowsUpdated == 0) {
                    insertItem(insert, sentItem);

                    mSentTagsTable.insert(db, sentItem.getIdentifier(), sentItem.getTags());
                } else {
                    mSentTagsTable.update(db, sentItem.getIdentifier(), sentItem.getTags());
                }
            }

            reader.endArray();
            // Marked successful only after the whole array was read; an exception before this
            // point rolls back every item from this response.
            db.setTransactionSuccessful();

            // Notifications are sent here, inside the try, so they are skipped when reading fails.
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
            notifyChange(CONTENT_TAGS_URI);
        } finally {
            // The statements are closed and the transaction is ended even on failure; if no
            // success mark was set, ending it rolls back.
            insert.close();
            updateWithName.close();
            update.close();
            db.endTransaction();
        }

        // Runs after the transaction has ended and only if no exception escaped, so a failed load
        // never deletes older rows.
        deletePastSentItems();
    }

    /**
     * Removes every item whose reconcile id differs from the current one; after saveSentItems,
     * these are the items that the latest response did not contain. Their tags are removed as
     * well.
     */
    private void deletePastSentItems() {
        int currentReconcileId = UserSettings.getInstance().getReconcileId();


        final String idColumn = SentItemTable.COLUMN_IDENTIFIER;
        final String clientIdColumn = SentItemTable.COLUMN_CLIENT_ID;
        final String dataIdColumn = SentItemTable.COLUMN_LOCAL_DATA_ID;

        String[] columns = {idColumn, clientIdColumn, dataIdColumn};
        String[] values = {String.valueOf(currentReconcileId)};
        String selection = COLUMN_LOCAL_RECONCILE_ID + " != ?";

        // The query and the delete both go through the content resolver using the list URI, not
        // straight to the database.
        Cursor sentItemsToDelete = getContext().getContentResolver().query(SentItemTable.CONTENT_URI, columns, selection, values, null);

        List<String> ids = new ArrayList<>();

        if (null != sentItemsToDelete) {

            try {
                int columnIndexId = sentItemsToDelete.getColumnIndex(idColumn);
                final int columnIndexClientId = sentItemsToDelete.getColumnIndex(clientIdColumn);
                final int columnIndexDataId = sentItemsToDelete.getColumnIndex(dataIdColumn);

                while (sentItemsToDelete.moveToNext()) {
                    ids.add(sentItemsToDelete.getString(columnIndexId));
                }

                // Nothing is stale, so nothing is deleted; the finally block still closes the
                // cursor.
                if (ids.isEmpty()) {
                    return;
                }

                List<String> quotedIds = new ArrayList<>(ids.size());
                for (String id : ids) {
                    quotedIds.add(DatabaseUtils.sqlEscapeString(id));
                }

                // Builds a literal IN list; for example, identifiers a and b give identifier IN
                // ('a','b'), with each value escaped.
                String identifiersList = idColumn + " IN (" + StringUtil.join(quotedIds, ",") + ")";

                int rowsDeleted = getContext().getContentResolver().delete(SentItemTable.CONTENT_URI, identifiersList
                        , null);
                // Tags are removed for the same identifiers that were chosen from the cursor,
                // whatever number of item rows the delete actually removed.
                mSentTagsTable.delete(openWritable(), ids);

                notifyChange(CONTENT_TAGS_URI);

                // A count mismatch is only logged; no error is raised.
                if (ids.size() != rowsDeleted) {
                    LogUtils.log(SentItemTable.class, Level.INFO, "Failed to delete sent items! Deleted " + rowsDeleted + " of " + ids.size());
                }
            } finally {
                IOUtils.closeQuietly(sentItemsToDelete);
            }
        }

    }

    /**
     * Bind indexes must follow the column order in INSERT_STATEMENT. localDataId is not among
     * those columns, so an inserted row gets NULL for it.
     */
    private void insertItem(SQLiteStatement insert, SentItemResponse sentItem) {
        insert.clearBindings();
        insert.bindString(1, sentItem.getIdentifier());

        bindOptionalString(insert, 2, sentItem.getName());
        bindOptionalString(insert, 3, sentItem.getClientId());
        bindOptionalString(insert, 4, sentItem.getReferenceNumber());
        bindOptionalString(insert, 5, sentItem.getIterationId());
        bindOptionalString(insert, 6, sentItem.getState());
        bindOptionalString(insert, 7, sentItem.getSentboxState());
        bindOptionalString(insert, 8, sentItem.getErrorMessage());
        insert.bindLong(9, sentItem.getCreatedTime());
        insert.bindLong(10, sentItem.getUploadedTime());
        insert.bindLong(11, sentItem.getLastUpdatedTime());
        // Booleans are stored as integers through CursorUtils.toInt; parse reads them back with
        // getBoolean and getInt.
        insert.bindLong(12, CursorUtils.toInt(sentItem.keepData()));
        insert.bindLong(13, sentItem.getReconcileId());
        insert.bindLong(14, sentItem.getPosition());
        insert.bindLong(15, CursorUtils.toInt(sentItem.isEditable()));
        // The document list is stored as a JSON string in documents_json; parse returns that raw
        // string.
        bindOptionalString(insert, 16, JsonUtils.toJson(sentItem.getDocuments()));

        insert.execute();
    }

    /**
     * Sixteen columns and sixteen placeholders, in the order insertItem binds them.
     */
    private static final String INSERT_STATEMENT = "INSERT INTO " + TABLENAME + " (" + COLUMN_IDENTIFIER
            + "," + COLUMN_NAME + "," + COLUMN_CLIENT_ID
            + "," + COLUMN_REFERENCE_NUMBER + "," + COLUMN_ITERATION_ID
            + "," + COLUMN_STATE + "," + COLUMN_SENTBOX_STATE
            + "," + COLUMN_ERROR_MESSAGE + "," + COLUMN_CREATED
            + "," + COLUMN_UPLOADED + "," + COLUMN_LAST_UPDATED
            + "," + COLUMN_KEEP_DATA + "," + COLUMN_LOCAL_RECONCILE_ID
            + "," + COLUMN_LOCAL_ITEM_POSITION + "," + COLUMN_EDITABLE
            + "," + COLUMN_DOCUMENTS_JSON  + ") "
            + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

    /**
     * Fifteen SET placeholders followed by the identifier in the WHERE clause, so sixteen bindings
     * in total, the name coming first.
     */
    private static final String UPDATE_STATEMENT_WITH_NAME = "UPDATE " + TABLENAME + " SET "
            + COLUMN_NAME + "=" + "?" + "," + COLUMN_CLIENT_ID + "=" + "?" + "," + COLUMN_REFERENCE_NUMBER + "=" + "?" + ","
            + COLUMN_ITERATION_ID + "=" + "?" + "," + COLUMN_STATE + "=" + "?" + ","
            + COLUMN_SENTBOX_STATE + "=" + "?" + "," + COLUMN_ERROR_MESSAGE + "=" + "?" + ","
            + COLUMN_CREATED + "=" + "?" + "," + COLUMN_UPLOADED + "=" + "?" + ","
            + COLUMN_LAST_UPDATED + "=" + "?" + "," + COLUMN_KEEP_DATA + "=" + "?" + ","
            + COLUMN_LOCAL_RECONCILE_ID + "=" + "?" + "," + COLUMN_LOCAL_ITEM_POSITION + "=" + "?" + ","
            + COLUMN_EDITABLE + "=" + "?" + "," + COLUMN_DOCUMENTS_JSON + "=" + "?"
            + " WHERE " + COLUMN_IDENTIFIER + "=" + "?;";

    /**
     * The same as the statement with name but without the name column, so the stored name is kept;
     * fifteen bindings, the identifier last.
     */
    private static final String UPDATE_STATEMENT = "UPDATE " + TABLENAME + " SET "
            + COLUMN_CLIENT_ID + "=" + "?" + "," + COLUMN_REFERENCE_NUMBER + "=" + "?" + ","
            + COLUMN_ITERATION_ID + "=" + "?" + "," + COLUMN_STATE + "=" + "?" + ","
            + COLUMN_SENTBOX_STATE + "=" + "?" + "," + COLUMN_ERROR_MESSAGE + "=" + "?" + ","
            + COLUMN_CREATED + "=" + "?" + "," + COLUMN_UPLOADED + "=" + "?" + ","
            + COLUMN_LAST_UPDATED + "=" + "?" + "," + COLUMN_KEEP_DATA + "=" + "?" + ","
            + COLUMN_LOCAL_RECONCILE_ID + "=" + "?" + "," + COLUMN_LOCAL_ITEM_POSITION + "=" + "?" + ","
            + COLUMN_EDITABLE + "=" + "?" + "," + COLUMN_DOCUMENTS_JSON + "=" + "?"
            + " WHERE " + COLUMN_IDENTIFIER + "=" + "?;";

    /**
     * Returns the number of rows changed, which is 0 or 1 because identifier is the primary key;
     * saveSentItems inserts the item when the result is 0.
     */
    private long updateItemWithName(SQLiteStatement update, SentItemResponse sentItem) {

        update.clearBindings();
        update.bindString(1, sentItem.getName());

        bindOptionalString(update, 2, sentItem.getClientId());
        bindOptionalString(update, 3, sentItem.getReferenceNumber());
        bindOptionalString(update, 4, sentItem.getIterationId());
        bindOptionalString(update, 5, sentItem.getState());
        bindOptionalString(update, 6, sentItem.getSentboxState());
        bindOptionalString(update, 7, sentItem.getErrorMessage());
        update.bindLong(8, sentItem.getCreatedTime());
        update.bindLong(9, sentItem.getUploadedTime());
        update.bindLong(10, sentItem.getLastUpdatedTime());
        update.bindLong(11, CursorUtils.toInt(sentItem.keepData()));
        update.bindLong(12, sentItem.getReconcileId());
        update.bindLong(13, sentItem.getPosition());
        update.bindLong(14, CursorUtils.toInt(sentItem.isEditable()));
        bindOptionalString(update, 15, JsonUtils.toJson(sentItem.getDocuments()));

        update.bindString(16, sentItem.getIdentifier());

        return update.executeUpdateDelete();
    }

    /**
     * Indexes are shifted down by one compared with updateItemWithName because name is not set, so
     * the identifier binds at 15.
     */
    private long updateItem(SQLiteStatement update, SentItemResponse sentItem) {

        update.clearBindings();

        bindOptionalString(update, 1, sentItem.getClientId());
        bindOptionalString(update, 2, sentItem.getReferenceNumber());
        bindOptionalString(update, 3, sentItem.getIterationId());
        bindOptionalString(update, 4, sentItem.getState());
        bindOptionalString(update, 5, sentItem.getSentboxState());
        bindOptionalString(update, 6, sentItem.getErrorMessage());
        update.bindLong(7, sentItem.getCreatedTime());
        update.bindLong(8, sentItem.getUploadedTime());
        update.bindLong(9, sentItem.getLastUpdatedTime());
        update.bindLong(10, CursorUtils.toInt(sentItem.keepData()));
        update.bindLong(11, sentItem.getReconcileId());
        update.bindLong(12, sentItem.getPosition());
        update.bindLong(13, CursorUtils.toInt(sentItem.isEditable()));
        bindOptionalString(update, 14, JsonUtils.toJson(sentItem.getDocuments()));

        update.bindString(15, sentItem.getIdentifier());

        return update.executeUpdateDelete();

    }

    /**
     * A null value is bound explicitly as SQL NULL rather than being passed to bindString.
     */
    private void bindOptionalString(SQLiteStatement sqLiteStatement, int field, String value) {
        if (value == null) {
            sqLiteStatement.bindNull(field);
        } else {
            sqLiteStatement.bindString(field, value);
        }
    }

    /**
     * Writes an explicit NULL for a null value, so the column is cleared rather than left out of
     * the ContentValues.
     */
    private void putOptionalString(ContentValues values, String fieldName, String value) {
        if (value == null) {
            values.putNull(fieldName);
        } else {
            values.put(fieldName, value);
        }
    }
    /**
     * Reads the row the cursor currently points at, looking each column up by name. The keepData
     * value is passed to setKeepDate.
     */
    public static SentItemMetadata parse(Cursor cursor) {
        String identifier = CursorUtils.getString(cursor, COLUMN_IDENTIFIER);
        String name = CursorUtils.getString(cursor, COLUMN_NAME);
        String clientId = CursorUtils.getString(cursor, COLUMN_CLIENT_ID);
        String referenceNumber = CursorUtils.getString(cursor, SentItemTable.COLUMN_REFERENCE_NUMBER);
        String iterationId = CursorUtils.getString(cursor, SentItemTable.COLUMN_ITERATION_ID);
        String state = CursorUtils.getString(cursor, SentItemTable.COLUMN_STATE);
        String sentboxState = CursorUtils.getString(cursor, SentItemTable.COLUMN_SENTBOX_STATE);
        String errorMessage = CursorUtils.getString(cursor, SentItemTable.COLUMN_ERROR_MESSAGE);
        long created = CursorUtils.getLong(cursor, SentItemTable.COLUMN_CREATED);
        long uploaded = CursorUtils.getLong(cursor, SentItemTable.COLUMN_UPLOADED);
        long lastUpdated = CursorUtils.getLong(cursor, SentItemTable.COLUMN_LAST_UPDATED);
        int keepDate = CursorUtils.getInt(cursor, SentItemTable.COLUMN_KEEP_DATA);
        int localReconcileId = CursorUtils.getInt(cursor, SentItemTable.COLUMN_LOCAL_RECONCILE_ID);
        int localPosition = CursorUtils.getInt(cursor, SentItemTable.COLUMN_LOCAL_ITEM_POSITION);
        String localDataID = CursorUtils.getString(cursor, SentItemTable.COLUMN_LOCAL_DATA_ID);
        boolean editable = CursorUtils.getBoolean(cursor, SentItemTable.COLUMN_EDITABLE);
        String documentsJson = CursorUtils.getString(cursor, SentItemTable.COLUMN_DOCUMENTS_JSON);
        // _tags is present only in cursors from the joined queries, so other cursors, and items
        // without tags, give null tags.
        String tags = CursorUtils.containsColumn(cursor, "_tags") &&
                !CursorUtils.isNull(cursor, "_tags") ?
                CursorUtils.getString(cursor, "_tags") : null;

        // The constructor takes identifier, clientId and name in that order, which differs from
        // the table's column order.
        SentItemMetadata metadata = new SentItemMetadata(identifier, clientId, name);
        metadata.setReferenceNumber(referenceNumber);
        metadata.setIterationId(iterationId);
        metadata.setState(state);
        metadata.setSentboxState(sentboxState);
        metadata.setColumnCreated(created);
        metadata.setColumnUploaded(uploaded);
        metadata.setErrorMessage(errorMessage);
        metadata.setLastUpdated(lastUpdated);
        metadata.setKeepDate(keepDate);
        metadata.setLocalReconcileId(localReconcileId);
        metadata.setLocalItemPosition(localPosition);
        metadata.setLocalDataID(localDataID);
        metadata.setEditable(editable);
        metadata.setDocumentsJson(documentsJson);
        metadata.setTags(tags);

        return metadata;
    }
}
