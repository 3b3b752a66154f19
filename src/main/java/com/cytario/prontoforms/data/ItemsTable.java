/*
 * Stores item metadata (form definitions, data sources and other item types, told apart by the
 * type column) in an SQLCipher table and converts rows to and from FormDefinitionMetadata. Writes
 * build a full ContentValues through makeContentValues and then notify content observers, while
 * reads return cursors that parse turns back into objects, so the two must agree on column names
 * and encodings. Form-definition reads join the form_tags table and group by form id so that one
 * row carries the item and its tags. Content URIs are routed through a static UriMatcher to the
 * query methods.
 */
package com.cytario.prontoforms.data;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.cytario.forms.FormDefinitionMetadata;
import com.cytario.prontoforms.api.models.datarecords.Coordinates;
import com.cytario.prontoforms.api.models.items.DispatchMetadata;
import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.utils.CursorUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

import org.slf4j.event.Level;

public class ItemsTable extends Table {

    /**
     * Column names shared by the queries, parse and makeContentValues; BaseColumns contributes
     * _ID, the autoincrement key, while rows are looked up and updated by FORM_ID instead.
     */
    public static class Columns implements BaseColumns {

        public static final String FORM_ID = "_form_id";
        public static final String NAME = "_name";
        public static final String TYPE = "_type";
        public static final String STATE = "_state";
        public static final String VISIBILITY = "_visibility";
        public static final String DESCRIPTION = "_description";
        public static final String CONTENT_TYPE = "_content_type";
        public static final String TIMESTAMP = "_timestamp";
        public static final String REMOVED = "_removed";
        public static final String DELETABLE = "_deletable";
        public static final String TOP_LEVEL = "_top_level";
        public static final String DEPENDENCIES = "_dependencies";
        public static final String HAS_DISPATCH_METADATA = "_has_dispatch_metadata";
        public static final String DISPATCH_METADATA_NOTES = "_dispatch_metadata_notes";
        public static final String DISPATCH_METADATA_PRIORITY = "_dispatch_metadata_priority";
        public static final String DISPATCH_METADATA_DUE_DATE = "_dispatch_metadata_due_date";
        public static final String HAS_DISPATCH_METADATA_COORDINATES = "_has_dispatch_metadata_coordinates";
        public static final String DISPATCH_METADATA_COORDINATES_LONGITUDE = "_dispatch_metadata_coordinates_longitude";
        public static final String DISPATCH_METADATA_COORDINATES_LATITUDE = "_dispatch_metadata_coordinates_latitude";
        public static final String DISPATCH_METADATA_COORDINATES_ALTITUDE = "_dispatch_metadata_coordinates_altitude";
        public static final String EDIT_REQUESTED = "_edit_requested";
        public static final String PENDING_UPDATE_AVAILABLE = "_pending_update_available";
        public static final String SIZE = "_size";
        public static final String DISABLE_DATA_RECORD_STORAGE = "_disable_data_record_storage";
        public static final String SUBMITTED_PROTOCOL_VERSION = "_submitted_protocol_version";
    }

    public final static String TABLE_NAME = "items";

    /**
     * Read only in queryFormTags, which queries that table's database rather than this one's.
     */
    private TagsTable mFormTagsTable;
    /**
     * Items-first join used by query(formId) and queryFormDefinitions: the LEFT JOIN keeps items
     * that have no tags, and grouping by form id folds the one-row-per-tag result back to one row
     * per item, e.g. a form with tags "a" and "b" gives two joined rows that become one.
     */
    private final static String JOIN_FORM_TAGS_TABLE =
            TABLE_NAME
                    + " LEFT JOIN "
                    + "form_tags"
                    + " ON "
                    + getFullName(Columns.FORM_ID)
                    + " = "
                    + FormTagsTable.getFullName("_form_id");

    /**
     * Tags-first join for queryFormTags, so the result has one row per tag row, with the item
     * columns there to filter on visibility.
     */
    private final String JOIN_QUERY_FORM_TAGS =
            "form_tags"
                    + " LEFT JOIN "
                    + TABLE_NAME
                    + " ON "
                    + FormTagsTable.getFullName("_form_id")
                    + " = "
                    + getFullName(Columns.FORM_ID);

    /**
     * One subquery selecting the form ids that carry a given tag, compared case-insensitively; it
     * holds a single placeholder, so callers bind one argument per repetition.
     */
    private final static String FORM_TAGS_WHERE_TEMPLATE = String.format(
            "SELECT %s FROM %s WHERE %s COLLATE NOCASE = ?",
            FormTagsTable.getFullName("_form_id"),
            "form_tags",
            FormTagsTable.getFullName("_form_tag"));

    /**
     * Full schema for new databases; onUpgrade must add any column added here to existing
     * databases with the same type. The format arguments fill the placeholders in order, the table
     * name and then 26 columns, so a new column needs both a type fragment and an argument at the
     * same position.
     */
    private final static String CREATE_ITEMS_TABLE = String.format(
            "CREATE TABLE %s ("
                    + "%s INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "%s TEXT, "
                    + "%s TEXT, "
                    + "%s TEXT, "
                    + "%s TEXT, "
                    + "%s TEXT, "
                    + "%s TEXT, "
                    + "%s TEXT, "
                    + "%s INTEGER, "
                    + "%s INTEGER, "
                    + "%s INTEGER, "
                    + "%s INTEGER, "
                    + "%s BLOB, "
                    + "%s INTEGER, "
                    + "%s TEXT, "
                    + "%s TEXT, "
                    + "%s INTEGER, "
                    + "%s INTEGER, "
                    + "%s DOUBLE, "
                    + "%s DOUBLE, "
                    + "%s DOUBLE, "
                    + "%s INTEGER, "
                    + "%s INTEGER, "
                    + "%s INTEGER, "
                    + "%s INTEGER, "
                    + "%s TEXT "
                    + ");",
            TABLE_NAME,
            Columns._ID,
            Columns.FORM_ID,
            Columns.NAME,
            Columns.TYPE,
            Columns.STATE,
            Columns.VISIBILITY,
            Columns.DESCRIPTION,
            Columns.CONTENT_TYPE,
            Columns.TIMESTAMP,
            Columns.REMOVED,
            Columns.DELETABLE,
            Columns.TOP_LEVEL,
            Columns.DEPENDENCIES,
            Columns.HAS_DISPATCH_METADATA,
            Columns.DISPATCH_METADATA_NOTES,
            Columns.DISPATCH_METADATA_PRIORITY,
            Columns.DISPATCH_METADATA_DUE_DATE,
            Columns.HAS_DISPATCH_METADATA_COORDINATES,
            Columns.DISPATCH_METADATA_COORDINATES_LONGITUDE,
            Columns.DISPATCH_METADATA_COORDINATES_LATITUDE,
            Columns.DISPATCH_METADATA_COORDINATES_ALTITUDE,
            Columns.EDIT_REQUESTED,
            Columns.PENDING_UPDATE_AVAILABLE,
            Columns.SIZE,
            Columns.DISABLE_DATA_RECORD_STORAGE,
            Columns.SUBMITTED_PROTOCOL_VERSION);

    /**
     * Observers register on these; notifyChange signals CONTENT_URI, CONTENT_ITEMS_URI and
     * CONTENT_TAGS_URI after writes.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.icf.icfsightline.data.item/items");
    public static final Uri CONTENT_ITEMS_URI = Uri.parse("content://com.icf.icfsightline.data.item/items/form_definitions");
    public static final Uri CONTENT_TAGS_URI = Uri.parse("content://com.icf.icfsightline.data.item/items/form_tags");
    public static final Uri CONTENT_DATA_SOURCES_URI = Uri.parse("content://com.icf.icfsightline.data.item/items/data_sources");
    /**
     * Codes returned by MATCHER; FORMS and FORMS_FORM_DEFINITIONS lead to the same query, and FORM
     * has no branch in query, so it yields null.
     */
    public static final int FORMS = 0;
    public static final int FORMS_FORM_DEFINITIONS = 1;
    public static final int FORM = 2;
    public static final int TAGS = 3;
    public static final int DATA_SOURCES = 4;
    /**
     * Alias of the count column produced by both queryItemsCount overloads.
     */
    public static final String COUNT = "_count";

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("com.icf.icfsightline.data.item", "items", FORMS);
        MATCHER.addURI("com.icf.icfsightline.data.item", "items/form_definitions", FORMS_FORM_DEFINITIONS);
        MATCHER.addURI("com.icf.icfsightline.data.item", "items/form_tags", TAGS);
        MATCHER.addURI("com.icf.icfsightline.data.item", "items/data_sources", DATA_SOURCES);
        // UriMatcher tries children in the order they were added, so the literal paths above win
        // over this wildcard; "items/form_tags" maps to TAGS rather than FORM because it was
        // registered first.
        MATCHER.addURI("com.icf.icfsightline.data.item", "items/*", FORM);
    }

    /**
     * Qualifies a column with the table name, e.g. "_form_id" becomes "items._form_id", which the
     * joins need because form_tags has a column of the same name.
     */
    public static String getFullName(String columnName) {
        return TABLE_NAME + '.' + columnName;
    }

    /**
     * Builds a filter keeping forms that have all the given tags, each extra tag adding an
     * INTERSECT. For tagsCount 3 the subquery is the template three times joined by INTERSECT and
     * needs three tag arguments; for 0 or 1 the loop does not run and one placeholder remains.
     */
    public static String getFormTagsWhereClause(int tagsCount) {
        StringBuilder stringBuilder = new StringBuilder(FORM_TAGS_WHERE_TEMPLATE);
        for (int i = 1; i < tagsCount; i++) {
            stringBuilder.append(" INTERSECT ").append(FORM_TAGS_WHERE_TEMPLATE);
        }
        // The result starts with a space and names the qualified form id column, so it can follow
        // WHERE or AND in a query over the items join.
        return String.format(" %s IN (%s)", getFullName(Columns.FORM_ID), stringBuilder);
    }

    public ItemsTable(ItemDatabaseHelper databaseHelper, TagsTable formTagsTable) {
        super(databaseHelper, TABLE_NAME);

        this.mFormTagsTable = formTagsTable;
    }

    @Override
    public boolean matches(Uri uri) {
        // Any registered pattern counts, including FORM, which query then answers with null.
        return MATCHER.match(uri) != UriMatcher.NO_MATCH;
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ITEMS_TABLE);
    }

    /**
     * Each step is an independent if, so a database several versions behind runs every later step
     * in turn; from version 9 only the version 10 and 14 columns are added, and from version 4 all
     * five blocks run. Columns added here must also appear in CREATE_ITEMS_TABLE.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Columns.HAS_DISPATCH_METADATA + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Columns.DISPATCH_METADATA_NOTES + " TEXT");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Columns.DISPATCH_METADATA_PRIORITY + " TEXT");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Columns.DISPATCH_METADATA_DUE_DATE + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Columns.HAS_DISPATCH_METADATA_COORDINATES + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Columns.DISPATCH_METADATA_COORDINATES_LONGITUDE + " DOUBLE");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Columns.DISPATCH_METADATA_COORDINATES_LATITUDE + " DOUBLE");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Columns.DISPATCH_METADATA_COORDINATES_ALTITUDE + " DOUBLE");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Columns.EDIT_REQUESTED + " INTEGER");
        }
        // Columns with DEFAULT 0 give existing rows 0, while the columns added above without a
        // default read as NULL for rows that predate them.
        if (oldVersion < 6)
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Columns.PENDING_UPDATE_AVAILABLE + " INTEGER DEFAULT 0");
        if (oldVersion < 9)
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Columns.SIZE + " INTEGER DEFAULT 0");
        if (oldVersion < 10)
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Columns.DISABLE_DATA_RECORD_STORAGE + " INTEGER DEFAULT 0");
        if (oldVersion < 14)
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Columns.SUBMITTED_PROTOCOL_VERSION + " TEXT");
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortBy) {
        Cursor cursor;
        // Picks the query by match code; selection, selectionArgs and sortBy reach the
        // form-definition and data-source queries, tags ignore them, and columns is ignored in
        // every branch.
        switch (MATCHER.match(uri)) {
            case FORMS:
            case FORMS_FORM_DEFINITIONS:
                cursor = queryFormDefinitions(selection, selectionArgs, sortBy);
                break;
            case TAGS:
                cursor = queryFormTags();
                break;
            case DATA_SOURCES:
                cursor = queryDataSources(selection, selectionArgs, sortBy);
                break;
            default:
                cursor = null;
        }

        if (cursor != null) {
            // Registers the cursor on the requested URI so the notifyChange calls made after
            // writes tell its observers to reload.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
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

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Lists tag names, dropping tags whose item has visibility "Dispatch". With the LEFT JOIN, a
     * tag whose form has no item row has NULL visibility, and NULL != ? is not true, so it is
     * dropped as well. There is no DISTINCT, so a tag shared by two forms appears twice.
     */
    private Cursor queryFormTags() {
        String selection = Columns.VISIBILITY + " != ?";
        String[] selectionArgs = {"Dispatch"};
        return mFormTagsTable.openReadable().query(JOIN_QUERY_FORM_TAGS,
                new String[]{"_form_tag"},
                selection,
                selectionArgs,
                null,
                null,
                null);
    }

    /**
     * All rows and columns of this table alone, without the tag join, so parse finds no "_tags"
     * column and leaves tags unset.
     */
    public Cursor query() {
        SQLiteDatabase db = openReadable();
        return db.query(TABLE_NAME, null, null, null, null, null, null);
    }

    /**
     * One grouped row for the form id with its tag aggregate, or no row when the id is absent;
     * getItem and exists rely on this.
     */
    public Cursor query(String formId) {
        SQLiteDatabase db = openReadable();
        return db.query(JOIN_FORM_TAGS_TABLE,
                new String[]{ItemsTable.getFullName("*"), FormTagsTable.GROUP_CONCAT},
                ItemsTable.getFullName(Columns.FORM_ID) + " = ?",
                new String[]{formId},
                getFullName(Columns.FORM_ID),
                null,
                null,
                null);

    }

    /**
     * Items whose pending-update column holds 1.
     */
    public Cursor queryPendingUpdateAvailableItems() {
        SQLiteDatabase db = openReadable();
        String selection = ItemsTable.Columns.PENDING_UPDATE_AVAILABLE + " = ? ";
        String[] selectionArgs = {String.valueOf(1)};
        return db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null, null);
    }

    /**
     * Form definitions that are not removed, not archived and whose visibility is not "Dispatch",
     * each with its tags, narrowed further by the caller's selection.
     */
    public Cursor queryFormDefinitions(final String selection,
                                       final String[] selectionArgs,
                                       final String sortOrder) {
        // Parentheses keep an OR in the caller's selection from binding to the added conditions,
        // e.g. "a = ? OR b = ?" stays one group ANDed with the four fixed tests.
        String select = selection != null ? "(" + selection + ") AND " : "";
        select += Columns.TYPE + " = ?";
        select += " AND " + Columns.REMOVED + " = ?";
        // SQL's != is not true for NULL, so rows whose visibility or state is NULL are left out
        // too.
        select += " AND " + Columns.VISIBILITY + " != ?";
        select += " AND " + Columns.STATE + " != ?"; //omit archived

        // The caller's arguments come first because their placeholders come first in select; the
        // four fixed values fill the last slots in the order the conditions were appended.
        int selectionArgsLength = selectionArgs != null ? selectionArgs.length : 0;
        String[] args = new String[selectionArgsLength + 4];
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
        }

        // For selectionArgs ["x"], args becomes ["x", "FormDefinition", "0", "Dispatch",
        // "Archived"]; with null selectionArgs it holds just the four fixed values.
        args[args.length - 4] = "FormDefinition";
        args[args.length - 3] = "0";
        args[args.length - 2] = "Dispatch";
        args[args.length - 1] = "Archived";

        SQLiteDatabase db = openReadable();
        return db.query(JOIN_FORM_TAGS_TABLE,
                new String[]{ItemsTable.getFullName("*"), FormTagsTable.GROUP_CONCAT},
                select,
                args,
                getFullName(Columns.FORM_ID),
                null,
                sortOrder,
                null);
    }

    /**
     * Passes the caller's filter straight to the plain table with none of the fixed conditions and
     * no tag join, so removed, archived and non-form rows come back unless the selection excludes
     * them.
     */
    public Cursor queryFilteredFormDefinitions(final String selection,
                                               final String[] selectionArgs,
                                               final String sortOrder) {
        SQLiteDatabase db = openReadable();
        return db.query(TABLE_NAME, null, selection, selectionArgs, null, null, sortOrder, null);
    }

    /**
     * With no GROUP BY this aggregate returns exactly one row even when nothing matches, in which
     * case the count is 0 and the type column is NULL.
     */
    public Cursor queryItemsCount(String type) {
        SQLiteDatabase db = openReadable();
        String select = Columns.TYPE + " = ? ";
        return db.query(TABLE_NAME, new String[]{Columns.TYPE, "COUNT(*) as " + COUNT}, select, new String[]{type}, null, null, null, null);
    }

    /**
     * One row per distinct type with its count under COUNT; an empty table yields no rows.
     */
    public Cursor queryItemsCount() {
        SQLiteDatabase db = openReadable();
        return db.query(TABLE_NAME, new String[]{Columns.TYPE, "COUNT(*) as " + COUNT}, null, null, Columns.TYPE, null, null);
    }

    /**
     * Top-level items of type "Source" that also match the caller's selection, wrapped in
     * parentheses as in queryFormDefinitions; rows with a NULL top-level value fail the != test.
     */
    public Cursor queryDataSources(final String selection, final String[] selectionArgs, final String sortOrder) {
        SQLiteDatabase db = openReadable();
        String sel = selection == null ? "" : "(" + selection + ") AND ";
        sel += Columns.TYPE + " = ? AND " + Columns.TOP_LEVEL + " != ?";
        // Copying with two extra slots keeps the caller's arguments first, e.g. ["y"] becomes
        // ["y", "Source", "0"]; null or empty arguments give a two-slot array holding only the
        // fixed values.
        String[] args = selectionArgs == null || selectionArgs.length == 0 ? new String[2] : Arrays.copyOf(selectionArgs, selectionArgs.length + 2);
        args[args.length - 2] = "Source";
        args[args.length - 1] = "0";
        return db.query(TABLE_NAME, null, sel, args, null, null, sortOrder);
    }

    /**
     * Forms linked to the given data source through form_data_source_link, keeping those not
     * archived, not "Dispatch" and not removed. Although the join is LEFT, the test on
     * data_source_id rejects items without a link row, and the null projection returns the columns
     * of both tables.
     */
    public Cursor queryFormItemsByDataSourceId(String dataSourceID) {
        SQLiteDatabase db = openWritable();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String tables = String.format("%s LEFT JOIN %s ON %s=%s",
                TABLE_NAME,
                "form_data_source_link",
                getFullName(Columns.FORM_ID),
                FormDataSourceLinkTable.getFullName("form_id"));
        qb.setTables(tables);
        String selection = "data_source_id" + " = ?" +
                " AND " + Columns.STATE + " != ?" +
                " AND " + Columns.VISIBILITY + " != ?" +
                " AND " + Columns.REMOVED + " = ?";
        // Arguments follow the order of the placeholders in selection.
        String[] selectionArgs = new String[]{dataSourceID, "Archived", "Dispatch", "0"};

        return qb.query(db, null, selection, selectionArgs, null, null, null);
    }

    /**
     * Adds a new row without looking for one with the same form id, which insertOrUpdate does,
     * then notifies observers.
     */
    public void insert(FormDefinitionMetadata metadata) {
        ContentValues contentValues = makeContentValues(metadata);
        SQLiteDatabase db = openWritable();
        db.insert(TABLE_NAME, null, contentValues);
        notifyChange();
    }

    /**
     * Overwrites every written column of the rows with this form id; when dispatch metadata or
     * coordinates are null only their presence flags are written, so earlier detail values stay
     * but parse ignores them because the flag reads false.
     */
    public void update(FormDefinitionMetadata metadata) {
        ContentValues contentValues = makeContentValues(metadata);
        SQLiteDatabase db = openWritable();
        db.update(TABLE_NAME, contentValues, Columns.FORM_ID + " = ?", new String[]{metadata.getId()});
        notifyChange();
    }

    /**
     * Looks the form id up through exists first, then updates or inserts; the check and the write
     * are separate database calls.
     */
    public void insertOrUpdate(FormDefinitionMetadata metadata) {
        if (exists(metadata)) {
            update(metadata);
        } else {
            insert(metadata);
        }
    }

    /**
     * Removes the row outright, unlike setRemoved, which changes a flag and keeps the row.
     */
    public void delete(String formDefinitionId) {
        SQLiteDatabase db = openWritable();
        db.delete(TABLE_NAME, Columns.FORM_ID + " = ?", new String[]{formDefinitionId});
        notifyChange();
    }

    /**
     * A null where clause makes the delete cover every row of the table.
     */
    public void deleteAllRows() {
        SQLiteDatabase db = openWritable();
        String conditions = null, args[] = null;
        db.delete(TABLE_NAME, conditions, args);
        notifyChange();
    }

    /**
     * Changes only the removed column of the rows with this form id, leaving them in place, then
     * notifies observers.
     */
    public void setRemoved(final String formId, final boolean removed) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Columns.REMOVED, removed);
        SQLiteDatabase db = openWritable();
        db.update(TABLE_NAME, contentValues, Columns.FORM_ID + " = ?", new String[]{formId});
        notifyChange();
    }

    /**
     * Stores the flag through CursorUtils.toInt, the same encoding makeContentValues uses for it.
     */
    public void setPendingUpdateAvailable(final String formId, final boolean pendingUpdateAvailable) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Columns.PENDING_UPDATE_AVAILABLE, CursorUtils.toInt(pendingUpdateAvailable));
        SQLiteDatabase db = openWritable();
        db.update(TABLE_NAME, contentValues, Columns.FORM_ID + " = ?", new String[]{formId});
    }

    /**
     * Returns the parsed item for the form id, or null when no row matches.
     */
    public FormDefinitionMetadata getItem(String id) {
        Cursor c = query(id);
        try {
            // A fresh cursor sits before the first row, so moveToNext reads the first one; since
            // query(id) groups by form id there is at most one, and finally closes the cursor even
            // if parse throws.
            if (c.moveToNext()) {
                return parse(c);
            } else {
                return null;
            }
        } finally {
            IOUtils.closeQuietly(c);
        }
    }

    /**
     * Reads by column name from a cursor already positioned on a row, so it works both on plain
     * table cursors and on joined cursors whose item columns come from items.*.
     */
    public static FormDefinitionMetadata parse(Cursor cursor) {
        FormDefinitionMetadata item = new FormDefinitionMetadata(CursorUtils.getString(cursor, Columns.FORM_ID));
        item.setName(CursorUtils.getString(cursor, Columns.NAME));
        item.setType(CursorUtils.getString(cursor, Columns.TYPE));
        item.setState(CursorUtils.getString(cursor, Columns.STATE));
        item.setVisibility(CursorUtils.getString(cursor, Columns.VISIBILITY));
        item.setDescription(CursorUtils.getString(cursor, Columns.DESCRIPTION));
        item.setContentType(CursorUtils.getString(cursor, Columns.CONTENT_TYPE));
        item.setTimestamp(CursorUtils.getLong(cursor, Columns.TIMESTAMP));
        item.setRemoved(CursorUtils.getBoolean(cursor, Columns.REMOVED));
        item.setDeletable(CursorUtils.getBoolean(cursor, Columns.DELETABLE));
        item.setTopLevel(CursorUtils.getBoolean(cursor, Columns.TOP_LEVEL));
        // A NULL blob makes convertFromByteArray fail inside its try and return null, so missing
        // dependencies read as null; a blob holding another type throws ClassCastException at this
        // cast, since the generic cast inside convertFromByteArray is erased.
        item.setDependencies((String[]) convertFromByteArray(CursorUtils.getBlob(cursor, Columns.DEPENDENCIES)));
        item.setDispatchMetadata(parseDispatchMetadata(cursor));
        item.setEditRequested(CursorUtils.getBoolean(cursor, Columns.EDIT_REQUESTED));
        item.setPendingUpdateAvailable(CursorUtils.getBoolean(cursor, Columns.PENDING_UPDATE_AVAILABLE));
        // Only cursors from the tag join carry "_tags"; a value "a,b" becomes ["a", "b"], and a
        // form without tags has NULL there and keeps its tags unset.
        if (CursorUtils.containsColumn(cursor, "_tags")
                && !CursorUtils.isNull(cursor, "_tags"))
            item.setTags(Arrays.asList(CursorUtils.getString(cursor, "_tags").split(",")));
        item.setSize(CursorUtils.getLong(cursor, Columns.SIZE));
        item.setDisableDataRecordStorage(CursorUtils.getBoolean(cursor, Columns.DISABLE_DATA_RECORD_STORAGE));
        item.setSubmittedProtocolVersion(CursorUtils.getString(cursor, Columns.SUBMITTED_PROTOCOL_VERSION));
        return item;
    }

    /**
     * Rebuilds dispatch metadata only when its presence flag is set; otherwise the detail columns
     * are ignored and null is returned.
     */
    private static DispatchMetadata parseDispatchMetadata(Cursor cursor) {
        boolean hasDispatchMetadata = CursorUtils.getBoolean(cursor, Columns.HAS_DISPATCH_METADATA);

        if (!hasDispatchMetadata)
            return null;

        String notes = CursorUtils.getString(cursor, Columns.DISPATCH_METADATA_NOTES);
        String priority = CursorUtils.getString(cursor, Columns.DISPATCH_METADATA_PRIORITY);

        long dueDate = CursorUtils.getLong(cursor, Columns.DISPATCH_METADATA_DUE_DATE);
        Long dispatchMetadataDueDateObj = null;

        // A stored due date of 0 means no due date
        if(dueDate != 0)
            dispatchMetadataDueDateObj = Long.valueOf(dueDate);

        // Coordinates have their own presence flag and may be null while the rest of the dispatch
        // metadata exists.
        Coordinates coordinates = parseCoordinates(cursor);
        return new DispatchMetadata(notes, priority, dispatchMetadataDueDateObj, coordinates, null);
    }

    /**
     * Returns null when the coordinates flag is false, whatever the three double columns hold.
     */
    private static Coordinates parseCoordinates(Cursor cursor) {
        boolean hasDispatchMetadataCoordinates = CursorUtils.getBoolean(cursor, Columns.HAS_DISPATCH_METADATA_COORDINATES);
        if (!hasDispatchMetadataCoordinates)
            return null;
        double longitude = CursorUtils.getDouble(cursor, Columns.DISPATCH_METADATA_COORDINATES_LONGITUDE);
        double latitude = CursorUtils.getDouble(cursor, Columns.DISPATCH_METADATA_COORDINATES_LATITUDE);
        double altitude = CursorUtils.getDouble(cursor, Columns.DISPATCH_METADATA_COORDINATES_ALTITUDE);
        return new Coordinates(longitude, latitude, altitude);
    }

    /**
     * True when query finds a grouped row for the item's form id; the cursor is closed before
     * returning.
     */
    private boolean exists(FormDefinitionMetadata uploadDR) {
        Cursor c = query(uploadDR.getId());
        boolean exists = c.getCount() > 0;
        IOUtils.closeQuietly(c);
        return exists;
    }

    /**
     * Builds the row for both insert and update; each column written here must be read back by
     * parse under the same name, and booleans go through CursorUtils.toInt.
     */
    private static ContentValues makeContentValues(FormDefinitionMetadata item) {
        final ContentValues values = new ContentValues();

        values.put(Columns.FORM_ID, item.getId());
        values.put(Columns.NAME, item.getName());
        values.put(Columns.TYPE, item.getType());
        values.put(Columns.STATE, item.getState());
        values.put(Columns.VISIBILITY, item.getVisibility());
        values.put(Columns.DESCRIPTION, item.getDescription());
        values.put(Columns.CONTENT_TYPE, item.getContentType());
        values.put(Columns.TIMESTAMP, item.getTimestamp());
        values.put(Columns.REMOVED, CursorUtils.toInt(item.isRemoved()));
        values.put(Columns.DELETABLE, CursorUtils.toInt(item.isDeletable()));
        values.put(Columns.TOP_LEVEL, CursorUtils.toInt(item.isTopLevel()));
        values.put(Columns.DEPENDENCIES, convertToByteArray(item.getDependencies()));
        // Writes the dispatch flag and details; the nested call then writes the coordinate flag
        // and values.
        populateContentValues(values, item.getDispatchMetadata());
        values.put(Columns.EDIT_REQUESTED, CursorUtils.toInt(item.isEditRequested()));
        values.put(Columns.PENDING_UPDATE_AVAILABLE, CursorUtils.toInt(item.isPendingUpdateAvailable()));
        values.put(Columns.SIZE, item.getSize());
        values.put(Columns.DISABLE_DATA_RECORD_STORAGE, item.getDisableDataRecordStorage());
        values.put(Columns.SUBMITTED_PROTOCOL_VERSION, item.getSubmittedProtocolVersion());

        return values;
    }

    /**
     * Overloaded by argument type: this one handles dispatch metadata and calls the Coordinates
     * overload. With null metadata the coordinate flag is not written, so an update keeps its
     * earlier value, which parse never reads because it checks coordinates only after the dispatch
     * flag.
     */
    private static void populateContentValues(ContentValues values, DispatchMetadata dispatchMetadata) {
        if (dispatchMetadata == null) {
            values.put(Columns.HAS_DISPATCH_METADATA, CursorUtils.toInt(false));
        } else {
            values.put(Columns.HAS_DISPATCH_METADATA, CursorUtils.toInt(true));
            values.put(Columns.DISPATCH_METADATA_NOTES, dispatchMetadata.getNotes());
            values.put(Columns.DISPATCH_METADATA_PRIORITY, dispatchMetadata.getPriority());
            values.put(Columns.DISPATCH_METADATA_DUE_DATE, dispatchMetadata.getDueDate());
            populateContentValues(values, dispatchMetadata.getCoordinates());
        }
    }

    private static void populateContentValues(ContentValues values, Coordinates coordinates) {
        if (coordinates == null) {
            values.put(Columns.HAS_DISPATCH_METADATA_COORDINATES, CursorUtils.toInt(false));
        } else {
            values.put(Columns.HAS_DISPATCH_METADATA_COORDINATES, CursorUtils.toInt(true));
            values.put(Columns.DISPATCH_METADATA_COORDINATES_LONGITUDE, coordinates.getLongitude());
            values.put(Columns.DISPATCH_METADATA_COORDINATES_LATITUDE, coordinates.getLatitude());
            values.put(Columns.DISPATCH_METADATA_COORDINATES_ALTITUDE, coordinates.getAltitude());
        }


    }

    /**
     * Serializes the object with Java object serialization for the dependencies blob; a
     * non-serializable object raises an IOException, which is logged and turns into null, so the
     * column is written as NULL.
     */
    public static byte[] convertToByteArray(Object object) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutput out = new ObjectOutputStream(byteArrayOutputStream);
            out.writeObject(object);
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            LogUtils.log(ItemsTable.class, Level.ERROR, "Failed to convert to byte array", e);
            return null;
        }
    }

    /**
     * Reverses convertToByteArray; any exception, including one from a null array or an unknown
     * class, is logged and turns into null.
     */
    public static <T> T convertFromByteArray(byte[] bytes) {
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            ObjectInput in = new ObjectInputStream(byteArrayInputStream);
            return (T) in.readObject();
        } catch (Exception e) {
            LogUtils.log(ItemsTable.class, Level.ERROR, "Failed to convert from byte array", e);
            return null;
        }
    }

    /**
     * Signals the items, form-definition and tag URIs so cursors registered in query reload; the
     * tags URI goes through the inherited notifyChange(Uri).
     */
    protected void notifyChange() {
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(CONTENT_ITEMS_URI, null);
        notifyChange(CONTENT_TAGS_URI);
    }

}
