/*
 * Keeps each data source in a SQLCipher database as one table of text columns named with a "C"
 * prefix, plus a "headers" table that describes those columns. addDataSource streams a JSON object
 * holding "headers" and "data" into both tables inside one transaction. For headers typed as
 * latitude or longitude it also stores sine and cosine companion columns. The query methods first
 * check that the data table exists and that every referenced column exists, reporting the first
 * missing one through Callback. They then build WHERE, GROUP BY and ORDER BY clauses from query
 * parameters or lookup metadata and return cursors or DataSourceRow lists. Distance is computed in
 * SQL from the stored sines and cosines; tables that lack them get the columns added and filled on
 * first use.
 */
package com.cytario.prontoforms.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.cytario.forms.DataSourceRow;
import com.cytario.forms.LookupMetadata;
import com.cytario.prontoforms.DataSourceQueryParams;
import com.cytario.prontoforms.api.models.formdefinitions.Filter;
import com.cytario.prontoforms.api.models.formdefinitions.SortOrder;
import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.ui.DataSourceHeader;
import com.cytario.prontoforms.utils.CursorUtils;
import com.cytario.prontoforms.utils.DataSourceMetadataUtils;
import com.cytario.prontoforms.utils.DistanceUtil;
import com.cytario.prontoforms.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteQueryBuilder;

import org.slf4j.event.Level;

public class DataSourceOpenHelper extends DatabaseHelper {
    public static final String COLUMN_ID = "_id";
    /**
     * Used in place of _id when duplicate rows are hidden; together with GROUP BY on the display
     * column it exposes each group's smallest _id under the name _id.
     */
    public static final String COLUMN_AGREGATE_ID = "min(_id) AS _id";
    public static final String TABLE_PREFIX = "T";
    public static final String COLUMN_PREFIX = "C";
    private static final String HEADERS_TABLE_NAME = "headers";
    /**
     * The table name is formatted into the SQL rather than bound; isDataSourceAvailable counts the
     * returned rows to decide whether the table exists.
     */
    private static final String DATASOURCE_TABLE_EXIST = "SELECT name FROM sqlite_master WHERE type='table' AND name='%s'";
    private static final String DATASOURCE_TABLE_CREATE = "CREATE TABLE %s ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "%s);";
    public static final String POSITION = "position";
    public static final String DISTANCE = "distance";
    /**
     * Stored in a sin/cos column instead of a number when a coordinate cannot be parsed; the
     * distance CASE expression turns rows carrying it into an empty distance.
     */
    private static final String LOCATION_CORRUPTED = "corrupted";
    /**
     * Matches header names that start with "{" and later contain ":lat}" or ":lon}"; shared by
     * queryHeaders and isLocationRelated.
     */
    private static final String LOCATION_RELATED_WHERE_CLAUSE = "name LIKE '{%:lat}%' OR name LIKE '{%:lon}%' ";
    /**
     * Columns of one synthetic header row: its _id is one above the largest _id in the headers
     * table, and its identifier, name and description are all the literal 'distance'.
     */
    private static final String[] LOCATION_RELATED_COLUMNS = new String[]{
            String.format("(SELECT MAX(%1$s) + 1 FROM %2$s) as %1$s", COLUMN_ID, HEADERS_TABLE_NAME),
            String.format("'distance' as %s", HeaderColumns.IDENTIFIER),
            String.format("'distance' as %s", HeaderColumns.NAME),
            String.format("'distance' as %s", HeaderColumns.DESCRIPTION)

    };
    /**
     * Name of the data table, built in the constructor as "T" plus the data source id, e.g. id
     * "42" gives "T42".
     */
    private String mDataSourceTable;
    public static final int DATABASE_VERSION = 1;

    /**
     * @param context referring to the app's context
     * @param dsId    datasource id
     */
    DataSourceOpenHelper(Context context, String dsId) {
        super(context.getApplicationContext(), dsId, DATABASE_VERSION, new SQLiteDatabaseHook() {
            @Override
            public void preKey(SQLiteDatabase database) {
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery("PRAGMA cipher_memory_security = OFF;", new String[0]);
                } finally {
                    IOUtils.closeQuietly(cursor);
                }
            }

            @Override
            public void postKey(SQLiteDatabase database) {
            }
        });
        mDataSourceTable = TABLE_PREFIX + dsId;
    }

    /**
     * Method is called during creation of the database
     */
    @Override

    public void onCreate(SQLiteDatabase database) {
        // Only the headers table is created here; the data table itself is created by createTable
        // once addDataSource has read the header list.
        super.onCreate(database);
        String resultTable = String.format(
                "CREATE TABLE %s ("
                        + "%s INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "%s TEXT, "
                        + "%s TEXT, "
                        + "%s TEXT "
                        + ");", HEADERS_TABLE_NAME, COLUMN_ID, HeaderColumns.IDENTIFIER, HeaderColumns.NAME, HeaderColumns.DESCRIPTION);
        database.execSQL(resultTable);

    }

    /**
     * Method is called during an upgrade of the database, e.g. if you increase
     * the database version
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public android.database.Cursor queryAll(DataSourceQueryParams query, LookupMetadata metadata, Callback callback) {
        List<String> selectionArgs = new ArrayList<>();
        // createQuery appends one bind value to selectionArgs for each "?" it writes, in the same
        // order, so the list must start empty.
        String querystr = createQuery(query, metadata, selectionArgs, callback);
        if (querystr != null) {
            return openReadable().rawQuery(querystr, selectionArgs.toArray(new String[selectionArgs.size()]));
        } else {
            // Null means either that the data table does not exist or that a requested column is
            // missing; in the latter case the callback has already been told.
            return null;
        }
    }

    /**
     * Builds the SELECT for queryAll. It has a side effect: when a distance column is requested
     * with metadata, it may alter the table and backfill the trig columns. It returns null early
     * if the table is missing or a requested column does not exist.
     */
    private String createQuery(DataSourceQueryParams query, LookupMetadata metadata, List<String> selectionArgs, Callback callback) {
        if (!isDataSourceAvailable()) {
            return null;
        }
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(mDataSourceTable);

        // Left null when no headers are requested, which makes buildQuery select every column.
        String[] selectedColumns = null;
        if (query.getHeaders() != null && !query.getHeaders().isEmpty()) {
            // One slot per requested header plus a final slot for the row id column.
            selectedColumns = new String[query.getHeaders().size() + 1];
            for (int i = 0; i < query.getHeaders().size(); i++) {
                DataSourceHeader header = query.getHeaders().get(i);
                String result;
                // if query asks for distance we should build that column
                if (Objects.equals(DISTANCE, header.getName())) {
                    String latitude;
                    String longitude;
                    String latitude2;
                    String longitude2;
                    if (metadata != null) {
                        // With metadata, the trig column names come from the location filter's
                        // header ids, e.g. latitude header id 3 gives "C3_lat_sin" and
                        // "C3_lat_cos".
                        latitude = getLatitudeSinColumn(COLUMN_PREFIX + metadata.getLocationFilter().getLatitudeHeaderId());
                        longitude = getLongitudeSinColumn(COLUMN_PREFIX + metadata.getLocationFilter().getLongitudeHeaderId());
                        latitude2 = getLatitudeCosColumn(COLUMN_PREFIX + metadata.getLocationFilter().getLatitudeHeaderId());
                        longitude2 = getLongitudeCosColumn(COLUMN_PREFIX + metadata.getLocationFilter().getLongitudeHeaderId());
                        List<String> locationColumns = new ArrayList<>();
                        List<String> sinColumns = new ArrayList<>();
                        List<String> cosColumns = new ArrayList<>();
                        SQLiteDatabase db = openWritable();
                        // The check-then-ALTER sequence is done under the lock, so two threads on
                        // this helper cannot both try to add the same column. Only the sin column
                        // is checked, because the cos column is always added together with it.
                        synchronized (this) {
                            if (!columnExists(latitude)) {
                                locationColumns.add(COLUMN_PREFIX + metadata.getLocationFilter().getLatitudeHeaderId());
                                sinColumns.add(latitude);
                                cosColumns.add(latitude2);
                                db.execSQL("ALTER TABLE " + mDataSourceTable + " ADD COLUMN " + latitude);
                                db.execSQL("ALTER TABLE " + mDataSourceTable + " ADD COLUMN " + latitude2);
                            }
                            if (!columnExists(longitude)) {
                                locationColumns.add(COLUMN_PREFIX + metadata.getLocationFilter().getLongitudeHeaderId());
                                sinColumns.add(longitude);
                                cosColumns.add(longitude2);
                                db.execSQL("ALTER TABLE " + mDataSourceTable + " ADD COLUMN " + longitude);
                                db.execSQL("ALTER TABLE " + mDataSourceTable + " ADD COLUMN " + longitude2);
                            }
                        }
                        // Backfill runs outside the lock and only for the coordinate columns whose
                        // trig columns were just added, e.g. only longitude if latitude already
                        // had them.
                        if (!locationColumns.isEmpty()) {
                            updateLocationColumns(locationColumns, sinColumns, cosColumns);
                        }
                    } else {
                        // Without metadata, the trig column names come from the requested headers
                        // whose parsed metadata marks them as latitude or longitude. Their
                        // identifiers already carry the "C" prefix.
                        DataSourceHeader latitudeHeader = findLatitudeHeader(query.getHeaders());
                        DataSourceHeader longitudeHeader = findLongitudeHeader(query.getHeaders());
                        if (latitudeHeader != null && longitudeHeader != null) {
                            latitude = getLatitudeSinColumn(latitudeHeader.getIdentifier());
                            longitude = getLongitudeSinColumn(longitudeHeader.getIdentifier());
                            latitude2 = getLatitudeCosColumn(latitudeHeader.getIdentifier());
                            longitude2 = getLongitudeCosColumn(longitudeHeader.getIdentifier());
                        } else {
                            // With no latitude or longitude header among those requested, no
                            // distance expression is built for this slot.
                            continue;
                        }
                    }
                    if (query.getRelativePosition() == null) {
                        // With no reference position the distance column is still returned, but
                        // empty for every row.
                        result = "'' as " + DISTANCE;
                    } else {
                        // The expression is sin(lat)·sin(refLat) +
                        // cos(lat)·cos(refLat)·cos(lon−refLon), written out with precomputed sines
                        // and cosines. The result is the cosine of the angular distance, so larger
                        // means closer; a row at the reference point gives sin²+cos²·1 = 1. Rows
                        // whose latitude or longitude was stored as corrupted get ''.
                        result = String.format("CASE WHEN %1$s = '%5$s' OR %3$s = '%5$s' THEN '' "
                                + "ELSE cast(%6$s * %1$s + %7$s * %2$s * (%8$s * %3$s + %9$s * %4$s) as TEXT) "
                                + "END " + DISTANCE,
                                latitude,
                                latitude2,
                                longitude,
                                longitude2,
                                LOCATION_CORRUPTED,
                                Math.sin(Math.toRadians(query.getRelativePosition().latitude)),
                                Math.cos(Math.toRadians(query.getRelativePosition().latitude)),
                                Math.sin(Math.toRadians(query.getRelativePosition().longitude)),
                                Math.cos(Math.toRadians(query.getRelativePosition().longitude)));
                    }
                } else {
                    result = header.getIdentifier();
                    String missingColumn;
                    // Stops at the first requested column absent from the table; the caller is
                    // told through the callback and queryAll returns null.
                    if ((missingColumn = findMissingColumn(result)) != null) {
                        if (callback != null) callback.onColumnMissing(missingColumn);
                        return null;
                    }
                }
                selectedColumns[i] = result;
            }


            // should select an aggregate ID for distinct values or an incremental ID for non-distinct
            selectedColumns[query.getHeaders().size()] = metadata != null && metadata.isHideDuplicateRows() ? COLUMN_AGREGATE_ID : COLUMN_ID;
        }

        List<String> whereConnector = new ArrayList<>();
        if (!query.getFilters().isEmpty()) {
            for (Map.Entry<DataSourceHeader, String> entry : query.getFilters().entrySet()) {
                // Query filters always match as "contains": the value is wrapped in % on both
                // sides and bound, e.g. "ab" becomes "%ab%".
                whereConnector.add(String.format("%s LIKE ?", entry.getKey().getIdentifier()));
                selectionArgs.add("%" + entry.getValue() + "%");
            }
        }

        String groupBy = null;

        if (metadata != null) {
            for (Filter filter : metadata.getFilters()) {
                String filterText = metadata.getFilterText(filter);
                // Filters with empty text are skipped entirely rather than matching everything.
                if (!TextUtils.isEmpty(filterText)) {
                    String columnName = COLUMN_PREFIX + metadata.getFilterColumnIndex(filter);
                    LookupMetadata.FilterMatchType matchType = LookupMetadata.FilterMatchType.fromValue(filter.getMatch());
                    // LIKE with % is case-insensitive for ASCII in SQLite, while GLOB with * is
                    // case-sensitive, so the operator and the wildcard are chosen together from
                    // the filter's flag.
                    if (filter.getCaseInsensitive()) {
                        whereConnector.add(columnName + " LIKE ?");
                        selectionArgs.add(createFilterSearchString(filterText, matchType, "%"));
                    } else {
                        whereConnector.add(columnName + " GLOB ?");
                        selectionArgs.add(createFilterSearchString(filterText, matchType, "*"));
                    }
                }
            }

            // group by display column if the hideDuplicates option is true
            if (metadata.isHideDuplicateRows()) {
                groupBy = COLUMN_PREFIX + metadata.getDisplayColumnIndex();
            }
        }

        // All conditions are combined with AND; null means the query has no WHERE clause.
        String whereClause = !whereConnector.isEmpty() ? StringUtil.join(whereConnector, " AND ") : null;
        String sortOrder = createSortOrderString(query, metadata);

        return queryBuilder.buildQuery(selectedColumns, whereClause, null, groupBy, null, sortOrder, null);
    }

    // location utility methods
    private DataSourceHeader findLatitudeHeader(List<DataSourceHeader> headerList) {
        return findMetadataTypeHeader(headerList, DataSourceHeader.Latitude.class);
    }

    private DataSourceHeader findLongitudeHeader(List<DataSourceHeader> headerList) {
        return findMetadataTypeHeader(headerList, DataSourceHeader.Longitude.class);
    }

    /**
     * Returns the first header whose parsed metadata type is an instance of the given class.
     * Returns null if there is none or if headers have no metadata.
     */
    private DataSourceHeader findMetadataTypeHeader(List<DataSourceHeader> headerList, Class<? extends DataSourceHeader.Type> metadataClass) {
        for (DataSourceHeader header : headerList) {
            if (header.getMetadata() != null && metadataClass.isInstance(header.getMetadata().getType())) {
                return header;
            }
        }
        return null;
    }

    /**
     * The suffixes must match those used in getMetadataColumns and makeMetadataContentValues,
     * because all three refer to the same physical columns.
     */
    private String getLatitudeSinColumn(String headerId) {
        return headerId + "_lat_sin";
    }

    private String getLatitudeCosColumn(String headerId) {
        return headerId + "_lat_cos";
    }


    private String getLongitudeSinColumn(String headerId) {
        return headerId + "_lon_sin";
    }

    private String getLongitudeCosColumn(String headerId) {
        return headerId + "_lon_cos";
    }
    /**
     * Fills newly added trig columns for every existing row. The three lists are parallel:
     * columns.get(i) is the source coordinate column, and sinColumns.get(i) and cosColumns.get(i)
     * are its targets. All updates run in one transaction, so a failure leaves none of them
     * applied.
     */
    private void updateLocationColumns(List<String> columns, List<String> sinColumns, List<String> cosColumns) {
        SQLiteDatabase db = openWritable();
        try {
            db.beginTransaction();
            try (Cursor cursor = db.query(mDataSourceTable, null, null, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    String id = CursorUtils.getString(cursor, COLUMN_ID);
                    ContentValues row = new ContentValues();
                    for (int i = 0; i < columns.size(); i++) {
                        // A value that parseCoordinate cannot read keeps the corrupted marker. For
                        // example, "0" gives sin "0.0" and cos "1.0".
                        Double parsedCoordinate = DistanceUtil.parseCoordinate(CursorUtils.getString(cursor, columns.get(i)));
                        String sin = LOCATION_CORRUPTED;
                        String cos = LOCATION_CORRUPTED;
                        if (parsedCoordinate != null) {
                            sin = String.valueOf(Math.sin(Math.toRadians(parsedCoordinate)));
                            cos = String.valueOf(Math.cos(Math.toRadians(parsedCoordinate)));
                        }
                        row.put(sinColumns.get(i), sin);
                        row.put(cosColumns.get(i), cos);
                    }
                    // Rows are updated one at a time by _id while the full-table cursor is still
                    // open.
                    db.update(mDataSourceTable, row, COLUMN_ID + " = ?", new String[]{id});
                }
            }
            // Only reached when every row was updated; otherwise endTransaction in finally rolls
            // the changes back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Metadata sort orders win. For example, header ids 2 and 5 give "C2 <dir>,C5 <dir>". With
     * metadata but no sort orders, rows are ordered by _id. Without metadata, the query's sorted
     * column identifier and order are used, falling back to _id.
     */
    private String createSortOrderString(DataSourceQueryParams query, LookupMetadata metadata) {
        if (metadata != null) {
            List<SortOrder> sortOrders = metadata.getSortOrders();
            if (sortOrders != null && !sortOrders.isEmpty()) {
                return StringUtil.join(sortOrders, ",", (sortOrder) -> "C" +sortOrder.getHeaderId() + " " + sortOrder.getDirection());
            } else {
                return COLUMN_ID;
            }

        } else {
            return query.getSortedColumn() != null ? query.getSortedColumn().getIdentifier() + " " + query.getSortedOrder() : COLUMN_ID;
        }
    }

    /**
     * Returns the id, answer and display columns, plus latitude and longitude when the metadata
     * has a latitude index, filtered by the metadata filters. Returns null if the table or any
     * needed column is missing.
     */
    public android.database.Cursor queryDataSource(LookupMetadata metadata, DataSourceOpenHelper.Callback callback) {
        if (!isDataSourceAvailable()) {
            return null;
        }


        String answerColumnName = COLUMN_PREFIX + metadata.getAnswerColumnIndex();
        String displayColumnName = COLUMN_PREFIX + metadata.getDisplayColumnIndex();
        String latitudeColumnName = metadata.getLatitudeColumnIndex() == null ? null : COLUMN_PREFIX + metadata.getLatitudeColumnIndex();
        String longitudeColumnName = metadata.getLongitudeColumnIndex() == null ? null : COLUMN_PREFIX + metadata.getLongitudeColumnIndex();
        String idColumnName = COLUMN_ID;
        String groupBy = null;
        if (metadata.isHideDuplicateRows()) {
            idColumnName = COLUMN_AGREGATE_ID;
            groupBy = displayColumnName;

        }
        // The two coordinate columns are added only when the latitude index is present.
        String[] columns = latitudeColumnName == null ?
                new String[]{idColumnName, answerColumnName, displayColumnName} :
                new String[]{idColumnName, answerColumnName, displayColumnName, latitudeColumnName, longitudeColumnName};

        String missingColumn;
        // Data columns are checked first, then filter columns; only the first missing name is
        // reported.
        if ((missingColumn = findMissingColumn(columns)) == null) {
            missingColumn = findMissingFilterColumn(metadata.getFilters());
        }
        if (missingColumn != null) {
            if (callback != null) callback.onColumnMissing(missingColumn);
            return null;
        }

        // Filter values are inlined as escaped literals by createFilterWhereClause, so no
        // selection arguments are passed.
        String whereClause = createFilterWhereClause(metadata);
        return openReadable().query(
                mDataSourceTable,
                columns,
                whereClause,
                null,
                groupBy,
                null,
                COLUMN_ID + " ASC",
                null);
    }

    public android.database.Cursor queryLookupRowPosition(LookupMetadata metadata, DataSourceQueryParams query, String id) {
        // The position is read from the very cursor queryAll returns, so it follows the same
        // filters and sort order.
        try (android.database.Cursor rows = queryAll(query, metadata, null)) {
            // Null here also covers a missing column, which queryAll does not report because no
            // callback is given.
            if (rows == null) {
                return null;
            }
            // A one-column cursor holding the 0-based position of the matching row, or no row at
            // all when the id is not found.
            MatrixCursor cursor = new MatrixCursor(new String[]{POSITION});
            int idIndex = rows.getColumnIndex(COLUMN_ID);
            while (rows.moveToNext()) {
                if (Objects.equals(id, rows.getString(idIndex))) {
                    cursor.addRow(new Object[]{rows.getPosition()});
                    break;
                }
            }
            return cursor;
        }
    }

    private String findMissingFilterColumn(List<Filter> filters) {
        List<String> list = new ArrayList<>();
        for (Filter filter : filters) {
            if (!LangUtils.isEmpty(filter.getHeaderId())) {
                list.add(COLUMN_PREFIX + filter.getHeaderId());
            }
        }
        return findMissingColumn(list.toArray(new String[list.size()]));
    }

    /**
     * Re-resolves previously chosen rows against the current table contents, keeping their order.
     * Rows that no longer match are dropped, so the result can be shorter than initialRows.
     */
    public List<DataSourceRow> queryDataSourceRows(LookupMetadata metadata, List<DataSourceRow> initialRows) {
        List<DataSourceRow> rows = new ArrayList<>();
        if (!isDataSourceAvailable()) {
            return rows;
        }
        Map<String, DataSourceHeader> columns = loadHeaders();
        // Header identifiers, with _id first, become the selected columns, and the same map tells
        // DataSourceRow how to read them.
        String[] fullColumns = columns.keySet().toArray(new String[]{});
        if (columns.isEmpty()) {
            return rows;
        }
        for (int i = 0; i < initialRows.size(); i++) {
            DataSourceRow row = initialRows.get(i);

            // The answer and display values are taken from the old row at the metadata's column
            // indices.
            try (android.database.Cursor cursor = findLookupRow(metadata, fullColumns, row.getId(), row.getValue(metadata.getAnswerColumnIndex()), row.getValue(metadata.getDisplayColumnIndex()))) {
                if (cursor != null && cursor.moveToFirst()) {
                    rows.add(new DataSourceRow(cursor, columns));
                }
            }
        }

        return rows;
    }

    /**
     * Finds one row matching the answer and/or display value plus the metadata filters. It returns
     * null if a needed column is missing or both values are null. When the id is usable, an id
     * match is tried first.
     */
    private android.database.Cursor findLookupRow(LookupMetadata metadata, String[] fullColumns, String rowId, String answerValue, String displayValue) {
        android.database.Cursor cursor = null;
        String missingColumn;
        if ((missingColumn = findMissingColumn(COLUMN_ID, COLUMN_PREFIX + metadata.getAnswerColumnIndex(), COLUMN_PREFIX + metadata.getDisplayColumnIndex())) == null) {
            missingColumn = findMissingFilterColumn(metadata.getFilters());
        }
        if (missingColumn == null) {
            StringBuilder whereClause = new StringBuilder();
            List<String> selectionArgs = new ArrayList<>();
            if (answerValue != null) {
                whereClause
                        .append(COLUMN_PREFIX)
                        .append(metadata.getAnswerColumnIndex())
                        .append("= ?");
                selectionArgs.add(answerValue);
            }
            if (displayValue != null) {
                if (whereClause.length() > 0) {
                    whereClause.append(" AND ");
                }
                whereClause
                        .append(COLUMN_PREFIX)
                        .append(metadata.getDisplayColumnIndex())
                        .append("= ?");
                selectionArgs.add(displayValue);
            }
            // This check comes after the clause is built, but with both values null nothing was
            // appended, so no lookup is attempted.
            if (answerValue == null && displayValue == null) {
                return null;
            }
            String filtersWhereClause = createFilterWhereClause(metadata);
            if (!LangUtils.isEmpty(filtersWhereClause)) {
                if (whereClause.length() > 0) {
                    whereClause.append(" AND ");
                }
                whereClause.append(filtersWhereClause);
            }
            if (!metadata.isHideDuplicateRows() && !LangUtils.isEmpty(rowId)) {
                // look the row up by id first; if that finds nothing, fall back to
                // the answer and display values below
                String idWhereClause = "_id= ? AND " + whereClause;
                // The "_id= ?" placeholder comes first in the clause, so the row id goes at index
                // 0 and the other arguments are shifted one place right.
                String[] allSelectionArgs = new String[selectionArgs.size() + 1];
                System.arraycopy(selectionArgs.toArray(new String[]{}), 0, allSelectionArgs, 1, selectionArgs.size());
                allSelectionArgs[0] = rowId;

                cursor = openReadable().query(
                        mDataSourceTable,
                        fullColumns,
                        idWhereClause,
                        allSelectionArgs,
                        null,
                        null,
                        COLUMN_ID + " ASC",
                        "1");
            }
            // An empty id lookup is closed before the fallback query replaces it; the limit "1"
            // with _id ASC picks the lowest matching id.
            if (cursor == null || cursor.getCount() == 0) {
                IOUtils.closeQuietly(cursor);
                cursor = openReadable().query(
                        mDataSourceTable,
                        fullColumns,
                        whereClause.toString(),
                        selectionArgs.toArray(new String[]{}),
                        null,
                        null,
                        COLUMN_ID + " ASC",
                        "1");
            }
        }
        return cursor;
    }


    /**
     * Returns every row matching all given filters that have text, with all header columns. Filter
     * columns use the filter's own header id here, not the metadata column index.
     */
    public List<DataSourceRow> queryRowsByFilters(LookupMetadata metadata, List<Filter> filters) {
        List<DataSourceRow> rows = new ArrayList<>();
        StringBuilder whereClause = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();
        for (Filter filter : filters) {
            String filterText = metadata.getFilterText(filter);
            if (!LangUtils.isEmpty(filterText)) {
                // When no filter has text, the clause stays empty and no WHERE restricts the rows.
                if (whereClause.length() > 0) {
                    whereClause.append(" AND ");
                }
                String operator = filter.getCaseInsensitive() ? " LIKE ?" : " GLOB ?";
                whereClause
                        .append(COLUMN_PREFIX)
                        .append(filter.getHeaderId())
                        .append(operator);
                String match = filter.getCaseInsensitive() ? "%" : "*";
                selectionArgs.add(createFilterSearchString(filterText, LookupMetadata.FilterMatchType.fromValue(filter.getMatch()), match));
            }
        }
        // Rows are read only if the headers map is not empty.
        Map<String, DataSourceHeader> headersMap = loadHeaders();
        if (!headersMap.isEmpty()) {
            try (Cursor cursor = openReadable().query(mDataSourceTable,
                    headersMap.keySet().toArray(new String[]{}),
                    whereClause.toString(),
                    selectionArgs.toArray(new String[]{}),
                    null,
                    null,
                    null);) {
                while (cursor.moveToNext()) {
                    rows.add(new DataSourceRow(cursor, headersMap));
                }
            }
        }
        return rows;
    }

    /**
     * Queries the data source by row _id value. If the table doesn't exist or no row matches, null is returned.
     *
     * @param id string representation of the row ID
     * @return DataSourceRow object
     */

    public DataSourceRow queryLookupRow(String id) {
        if (!isDataSourceAvailable()) {
            return null;
        }
        Map<String, DataSourceHeader> headers = loadHeaders();
        if (headers.isEmpty()) {
            return null;
        }
        try (Cursor cursor = openReadable().query(
                mDataSourceTable,
                headers.keySet().toArray(new String[]{}),
                COLUMN_ID + "= ?",
                new String[]{id},
                null,
                null,
                null)) {
            // Moving to the first row is needed before DataSourceRow reads from the cursor.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return new DataSourceRow(cursor, headers);
            }
        }
        return null;
    }

    /**
     * Maps each column identifier to its header, in headers-table order, with _id inserted first.
     * The LinkedHashMap keeps that order, and callers rely on it for the selected column list. The
     * synthetic distance row is excluded.
     */
    private Map<String, DataSourceHeader> loadHeaders() {
        try (android.database.Cursor headersCursor = queryHeaders(false)) {
            Map<String, DataSourceHeader> headers = new LinkedHashMap<>();
            headers.put(COLUMN_ID, new DataSourceHeader(COLUMN_ID));
            while (headersCursor.moveToNext()) {
                String headerKey = CursorUtils.getString(headersCursor, HeaderColumns.IDENTIFIER);
                String headerName = CursorUtils.getString(headersCursor, HeaderColumns.NAME);
                String headerDescription = CursorUtils.getString(headersCursor, HeaderColumns.DESCRIPTION);
                headers.put(headerKey, new DataSourceHeader(headerKey, headerName, headerDescription));
            }
            return headers;
        }

    }

    /**
     * Queries the data source by row _id values. If the table doesn't exist, an empty list is returned.
     *
     * @param ids string representation of the row ID
     * @return rows matching the IDs
     */

    public List<DataSourceRow> queryLookupRows(String[] ids) {
        // Issues one query per id; ids with no row are skipped, and the remaining rows follow the
        // order of ids.
        List<DataSourceRow> rows = new ArrayList<>(ids.length);
        if (!isDataSourceAvailable()) {
            return rows;
        }
        Map<String, DataSourceHeader> headers = loadHeaders();
        if (headers.isEmpty()) {
            return rows;
        }
        for (String id : ids) {
            try (Cursor cursor = openReadable().query(
                    mDataSourceTable,
                    headers.keySet().toArray(new String[]{}),
                    COLUMN_ID + "= ?",
                    new String[]{id},
                    null,
                    null,
                    null)) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    rows.add(new DataSourceRow(cursor, headers));
                }
            }
        }
        return rows;
    }

    /**
     * The public variant includes the synthetic distance header when the source has location
     * headers.
     */
    public android.database.Cursor queryHeaders() {
        return queryHeaders(true);
    }

    /**
     * Without location, this is a plain select of all header rows. With location, a DISTINCT
     * select of the constant distance columns yields one row if any header name matches the
     * location pattern and none otherwise, and it is UNIONed after the real headers. For example,
     * headers with _id 1 to 4 and one latitude header give a fifth row with _id 5 named
     * 'distance'.
     */
    private android.database.Cursor queryHeaders(boolean include_location) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(HEADERS_TABLE_NAME);
        String headersQuery = builder.buildQuery(null, null, null, null, null, null, null);

        if (!include_location) {
            return openReadable().rawQuery(headersQuery, null);
        }

        SQLiteQueryBuilder distanceBuilder = new SQLiteQueryBuilder();
        distanceBuilder.setTables(HEADERS_TABLE_NAME);
        distanceBuilder.setDistinct(true);
        String distanceQuery = distanceBuilder.buildQuery(LOCATION_RELATED_COLUMNS, LOCATION_RELATED_WHERE_CLAUSE, null, null, null, null, null);

        SQLiteQueryBuilder unionBuilder = new SQLiteQueryBuilder();
        String unionQuery = unionBuilder.buildUnionQuery(new String[]{headersQuery, distanceQuery}, null, null);

        return openReadable().rawQuery(unionQuery, null);
    }

    /**
     * Method is called when a new data source needs to be added to the database.
     *
     * @param inputStream input stream of data source for access
     * @throws IOException
     */
    void addDataSource(InputStream inputStream, boolean splitNumericValues) throws IOException {
        // Expects an object with "headers" (array of objects) and "data" (array of arrays); other
        // keys are skipped. "headers" must come before "data", because parseValues needs the
        // header list. Everything runs in one transaction. An empty header list or any exception
        // ends without setTransactionSuccessful, so nothing is kept. The database is closed in
        // every case.
        long time = System.currentTimeMillis();
        List<DataSourceHeader> headerList = null;
        SQLiteDatabase db = openWritable();
        JsonReader jsonReader = null;

        try {
            db.beginTransaction();
            jsonReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if ("headers".equals(name)) {
                    headerList = parseHeaders(jsonReader);
                    if (headerList.isEmpty()) {
                        return;
                    }
                    createTable(db, headerList);
                } else if ("data".equals(name)) {
                    parseValues(db, jsonReader, headerList, splitNumericValues);
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            db.setTransactionSuccessful();
            LogUtils.log(DataSourceOpenHelper.class, Level.DEBUG, "Processed Source " + mDataSourceTable + " in " + (System.currentTimeMillis() - time) + "ms");
        } finally {
            IOUtils.closeQuietly(jsonReader);
            db.endTransaction();
            // Closing here happens after every import, whether it succeeded or not.
            db.close();
        }
    }

    /**
     * Method checks whether the data source table exists
     *
     * @return True or False, whether such table exists in database
     */
    private boolean isDataSourceAvailable() {
        // True when sqlite_master lists a table with this data source's table name.
        try (Cursor cursor = openReadable().rawQuery(String.format(DATASOURCE_TABLE_EXIST, mDataSourceTable), new String[]{})) {
            return cursor.getCount() > 0;
        }
    }

    private boolean columnExists(String column) {
        return findMissingColumn(column) == null;
    }


    private String findMissingColumn(String... newColumns) {
        try (Cursor cursor = openReadable().rawQuery(String.format("PRAGMA table_info(%s);", mDataSourceTable), new String[]{})) {
            for (String newColumn : newColumns) {
                if (LangUtils.isEmpty(newColumn) || Objects.equals(newColumn, COLUMN_ID) || Objects.equals(newColumn, COLUMN_AGREGATE_ID)) {
                    continue;
                }
                boolean columnExists = false;
                while (cursor.moveToNext()) {
                    if (Objects.equals(newColumn, cursor.getString(cursor.getColumnIndex("name")))) {
                        columnExists = true;
                        break;
                    }
                }
                if (!columnExists) {
                    return newColumn;
                }
                cursor.moveToPosition(-1);
            }
        }
        return null;
    }

    /**
     * Reads the header array one object at a time. The identifier gets the "C" prefix, e.g. "3"
     * becomes "C3", and metadata is parsed from the name. Unknown keys are skipped, and a header
     * missing a key keeps that field unset.
     */
    private List<DataSourceHeader> parseHeaders(JsonReader jsonReader) throws IOException {
        List<DataSourceHeader> headerList = new ArrayList<>();
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            DataSourceHeader header = new DataSourceHeader();
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String headerName = jsonReader.nextName();
                switch (headerName) {
                    case HeaderColumns.IDENTIFIER:
                        header.setIdentifier(COLUMN_PREFIX + jsonReader.nextString());
                        break;
                    case HeaderColumns.NAME:
                        String name = jsonReader.nextString();
                        header.setName(name);
                        header.setMetadata(DataSourceMetadataUtils.parseMetadata(name));
                        break;
                    case HeaderColumns.DESCRIPTION:
                        header.setDescription(jsonReader.nextString());
                        break;
                    default:
                        jsonReader.skipValue();
                        break;
                }
            }
            jsonReader.endObject();
            headerList.add(header);
        }
        jsonReader.endArray();

        return headerList;
    }

    /**
     * The data table is created before its header rows are inserted; both statements run in
     * addDataSource's transaction.
     */
    private void createTable(SQLiteDatabase db, List<DataSourceHeader> headers) {
        String createTableSql = buildCreateTableQuery(headers);
        List<ContentValues> headersContentValues = makeContentValues(headers);
        db.execSQL(createTableSql);
        for (ContentValues headerContentValue : headersContentValues) {
            db.insert(HEADERS_TABLE_NAME, null, headerContentValue);
        }
    }

    /**
     * Each header becomes a TEXT column, followed by its trig columns if typed. For example, plain
     * C1 and latitude C2 give "C1 TEXT , C2 TEXT , C2_lat_sin TEXT , C2_lat_cos TEXT " after the
     * _id column.
     */
    private String buildCreateTableQuery(List<DataSourceHeader> headers) {
        List<String> createHeaders = new ArrayList<>(headers.size());
        for (DataSourceHeader header : headers) {
            createHeaders.add(header.getIdentifier() + " TEXT ");
            createHeaders.addAll(getMetadataColumns(header));
        }
        return String.format(
                DATASOURCE_TABLE_CREATE,
                mDataSourceTable,
                StringUtil.join(createHeaders, ", "));
    }


    /**
     * Latitude and longitude headers each get a sin and a cos TEXT column; any other header, or
     * one without metadata, gets none.
     */
    private List<String> getMetadataColumns(DataSourceHeader header) {
        DataSourceHeader.Type metadataType = header.getMetadata() != null ? header.getMetadata().getType() : null;
        if (metadataType != null) {
            if (metadataType instanceof DataSourceHeader.Latitude) {
                return Arrays.asList(
                        getLatitudeSinColumn(header.getIdentifier()) + " TEXT ",
                        getLatitudeCosColumn(header.getIdentifier()) + " TEXT ");
            } else if (metadataType instanceof DataSourceHeader.Longitude) {
                return Arrays.asList(
                        getLongitudeSinColumn(header.getIdentifier()) + " TEXT ",
                        getLongitudeCosColumn(header.getIdentifier()) + " TEXT ");
            }
        }
        return Collections.emptyList();
    }

    private List<ContentValues> makeContentValues(List<DataSourceHeader> headers) {
        List<ContentValues> vals = new ArrayList<>(headers.size());
        for (DataSourceHeader header : headers) {
            ContentValues vs = new ContentValues();
            vs.put(HeaderColumns.IDENTIFIER, header.getIdentifier());
            vs.put(HeaderColumns.NAME, header.getName());
            vs.put(HeaderColumns.DESCRIPTION, header.getDescription());
            vals.add(vs);
        }
        return vals;
    }


    /**
     * Each inner array is one row, inserted as soon as it is read. JSON null becomes "", and
     * numbers are read as their text through nextString.
     */
    private void parseValues(SQLiteDatabase db, JsonReader jsonReader, List<DataSourceHeader> headerList, boolean splitNumericValues) throws IOException {
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            List<String> values = new ArrayList<>();
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                // null values are replaced with ""
                if (jsonReader.peek().compareTo(JsonToken.NULL) == 0) {
                    jsonReader.skipValue();
                    values.add("");
                } else {
                    values.add(jsonReader.nextString());
                }
            }
            insertRow(db, headerList, values, splitNumericValues);
            jsonReader.endArray();
        }
        jsonReader.endArray();
    }

    /**
     * Values are matched to headers by position, so each row needs at least as many values as
     * there are headers. When splitting is on, every occurrence of the header's expression text is
     * removed, e.g. expression "-" turns "1-2" into "12". Trig values are computed from the value
     * after that removal.
     */
    private void insertRow(SQLiteDatabase db, List<DataSourceHeader> headerList, List<String> rowValues, boolean splitNumericValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < headerList.size(); i++) {
            DataSourceHeader header = headerList.get(i);
            String expression = header.getMetadata().getExpression();
            String value = splitNumericValues && expression != null ? rowValues.get(i).replace(expression, "") : rowValues.get(i);
            values.put(header.getIdentifier(), value);
            values.putAll(makeMetadataContentValues(header, value));
        }
        db.insert(mDataSourceTable, null, values);
    }

    /**
     * For a latitude or longitude header, returns the sin and cos of the value in degrees, or the
     * corrupted marker for both when parsing fails. For any other header the result is empty.
     */
    private ContentValues makeMetadataContentValues(DataSourceHeader header, String value) {
        DataSourceHeader.Type metadataType = header.getMetadata() != null ? header.getMetadata().getType() : null;
        ContentValues values = new ContentValues();
        if ((metadataType instanceof DataSourceHeader.Latitude) || (metadataType instanceof DataSourceHeader.Longitude)) {
            Double parsedCoordinate = DistanceUtil.parseCoordinate(value);
            String sin = parsedCoordinate == null ? LOCATION_CORRUPTED : String.valueOf(Math.sin(Math.toRadians(parsedCoordinate)));
            String cos = parsedCoordinate == null ? LOCATION_CORRUPTED : String.valueOf(Math.cos(Math.toRadians(parsedCoordinate)));
            String sinColumnName;
            String cosColumnName;
            if (metadataType instanceof DataSourceHeader.Latitude) {
                sinColumnName = getLatitudeSinColumn(header.getIdentifier());
                cosColumnName = getLatitudeCosColumn(header.getIdentifier());
            } else {
                sinColumnName = getLongitudeSinColumn(header.getIdentifier());
                cosColumnName = getLongitudeCosColumn(header.getIdentifier());
            }
            values.put(sinColumnName, sin);
            values.put(cosColumnName, cos);
        }
        return values;
    }

    /**
     * Collects headers whose name starts with "{" and later contains ":" then "}", keyed by their
     * parsed metadata type key. A later header with the same key replaces an earlier one, and
     * headers without a type are dropped.
     */
    public Map<String, DataSourceHeader> queryHeadersWithOptions() {
        SQLiteDatabase database = openReadable();
        Cursor cursor = database.query(HEADERS_TABLE_NAME, null, "name LIKE '{%:%}%'", null, null, null, null);
        Map<String, DataSourceHeader> options = new HashMap<>();

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    DataSourceHeader header = new DataSourceHeader();
                    header.setIdentifier(CursorUtils.getString(cursor, HeaderColumns.IDENTIFIER));
                    String name = CursorUtils.getString(cursor, HeaderColumns.NAME);
                    header.setName(name);
                    header.setDescription(CursorUtils.getString(cursor, HeaderColumns.DESCRIPTION));
                    header.setMetadata(DataSourceMetadataUtils.parseMetadata(name));
                    DataSourceHeader.Type metadataType = header.getMetadata() != null ? header.getMetadata().getType() : null;
                    if (metadataType != null) {
                        options.put(metadataType.getKey(), header);
                    }
                }
            } finally {
                IOUtils.closeQuietly(cursor);
            }
        }

        return options;
    }


    /**
     * Same filter rules as createQuery, but values are inlined as quoted, escaped literals instead
     * of bound arguments. Used where callers pass no selection arguments. Returns null when no
     * filter has text.
     */
    private String createFilterWhereClause(LookupMetadata metadata) {
        StringBuilder whereClause = new StringBuilder();
        for (Filter filter : metadata.getFilters()) {
            String filterText = metadata.getFilterText(filter);
            if (!TextUtils.isEmpty(filterText)) {
                String columnName = COLUMN_PREFIX + metadata.getFilterColumnIndex(filter);
                LookupMetadata.FilterMatchType filterMatch = LookupMetadata.FilterMatchType.fromValue(filter.getMatch());

                if (whereClause.length() > 0) {
                    whereClause.append(" AND ");
                }
                if (filter.getCaseInsensitive()) {
                    whereClause
                            .append(columnName)
                            .append(" LIKE ")
                            .append(DatabaseUtils.sqlEscapeString(createFilterSearchString(filterText, filterMatch, "%")));
                } else {
                    whereClause
                            .append(columnName)
                            .append(" GLOB ")
                            .append(DatabaseUtils.sqlEscapeString(createFilterSearchString(filterText, filterMatch, "*")));

                }
            }
        }
        return whereClause.length() > 0 ? whereClause.toString() : null;
    }

    /**
     * Adds wildcards by match type: CONTAINS gives "%abc%", STARTS_WITH "abc%", ENDS_WITH "%abc".
     * Any other type leaves the text unchanged, so it must match the whole value.
     */
    private String createFilterSearchString(String text, LookupMetadata.FilterMatchType filterMatch, String wildcard) {
        StringBuilder search = new StringBuilder();
        if ((filterMatch == LookupMetadata.FilterMatchType.CONTAINS) || (filterMatch == LookupMetadata.FilterMatchType.ENDS_WITH)) {
            search.append(wildcard);
        }
        search.append(text);
        if ((filterMatch == LookupMetadata.FilterMatchType.CONTAINS) || (filterMatch == LookupMetadata.FilterMatchType.STARTS_WITH)) {
            search.append(wildcard);
        }
        return search.toString();
    }

    /**
     * True when at least one header name matches the latitude/longitude pattern.
     */
    public Boolean isLocationRelated() {
        SQLiteDatabase database = openReadable();
        try (Cursor cursor = database.query(HEADERS_TABLE_NAME, null, LOCATION_RELATED_WHERE_CLAUSE, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst();
        }
    }

    /**
     * Column names of the headers table; the same strings are the keys read from each header
     * object in the JSON.
     */
    public static class HeaderColumns {
        public static final String IDENTIFIER = "identifier";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
    }

    /**
     * Told the name of the first missing column; the query that called it then returns null.
     */
    public interface Callback {
        void onColumnMissing(String columnName);
    }
}
