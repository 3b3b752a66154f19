/*
 * Keeps an index of dispatched data records. Each row holds only a record id, while the record's
 * JSON goes into a per-record file through the base Table's file helpers. insertOrUpdate either
 * adds the row and writes the file in one transaction, or only rewrites the file of an existing
 * record, then notifies observers of CONTENT_URI. Through the provider methods only a query of the
 * whole table returns data; URI insert, update and delete change nothing. onUpgrade moves
 * databases below version 3 from row JSON plus a page table to this layout.
 */
package com.cytario.prontoforms.data;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.cytario.prontoforms.api.models.datarecords.DataRecordModel;
import com.cytario.prontoforms.api.models.datarecords.LegacyDataRecordModel;
import com.cytario.prontoforms.api.models.datarecords.LegacyPage;
import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.utils.CursorUtils;
import com.cytario.prontoforms.utils.FileUtils;
import com.cytario.prontoforms.utils.JsonUtils;

import java.io.IOException;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.slf4j.event.Level;

public class DispatchedDRsTable extends Table {

  public static class Columns implements BaseColumns {
    public static final String DATA_RECORD_ID = "_data_record_id";
  }

  public static final String TABLE_NAME = "dispatched_drs";

  private static final String CREATE_TABLE;

  static {
    final String sqlFormat = "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT );";
    CREATE_TABLE = String.format(sqlFormat, TABLE_NAME,
                                            Columns._ID,
                                            Columns.DATA_RECORD_ID);
  }

  /**
   * Match code for the table URI; matches and query both test against it.
   */
  public static final int DISPATCHED_DRS = 0;
  private static final UriMatcher MATCHER;

  static {
    MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    MATCHER.addURI("com.icf.icfsightline.data.item", TABLE_NAME, DISPATCHED_DRS);
  }

  public static final Uri CONTENT_URI = Uri.parse("content://com.icf.icfsightline.data.item/" + TABLE_NAME);

  public DispatchedDRsTable(final ItemDatabaseHelper helper) {
    super(helper, TABLE_NAME);
  }

  @Override
  public boolean matches(Uri uri) {
    return MATCHER.match(uri) != UriMatcher.NO_MATCH;
  }

  public void onCreate(final SQLiteDatabase db) {
    db.execSQL(CREATE_TABLE);
  }

  /**
   * Below version 3 the old table is renamed and a fresh one created. Each old record gets its
   * pages from dispatched_drs_pages by record identifier and is re-inserted with those pages
   * inside its JSON.
   */
  public void onUpgrade(final SQLiteDatabase db, final int oldVersion) {
    if (oldVersion < 3) {
      try {
        //rename old table and create new one
        final String oldTable = TABLE_NAME + "_temp";
        db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + oldTable);
        onCreate(db);

        final ChildTable<LegacyPage> pagesTable = new ChildTable<LegacyPage>("dispatched_drs_pages");
        Cursor cursor = null;

        //fetch old rows and re-insert them with pages in JSON
        try {
          cursor = db.query(oldTable, null, null, null, null, null, null);

          // A record that fails to convert is logged and skipped, so the loop goes on with the
          // next row.
          while (cursor.moveToNext()) {
            try {
              final String oldRecordJson = CursorUtils.getString(cursor, "_json");
              final LegacyDataRecordModel dataRecord = JsonUtils.fromJson(oldRecordJson, LegacyDataRecordModel.class);
              final List<LegacyPage> pages = pagesTable.list(db, dataRecord.getIdentifier(), LegacyPage.class);
              dataRecord.setPages(pages);

              // Uses the upgrade's own db handle and sends no change notification.
              insert(db, CursorUtils.getString(cursor, "_data_record_id"), JsonUtils.toJson(dataRecord));
            } catch (final Exception exc) {
              LogUtils.log(DispatchedDRsTable.class, Level.ERROR, "Failed to upgrade a dispatched data record", exc);
            }
          }
        } finally {
          IOUtils.closeQuietly(cursor);
        }

        // Both old tables are dropped only after every old row has been tried.
        db.execSQL("DROP TABLE " + oldTable);
        db.execSQL("DROP TABLE " + "dispatched_drs_pages");
      } catch (final Exception exc) {
        throw new RuntimeException("DispatchedDRs table upgrade failed", exc);
      }
    }
  }

  @Override
  public String getType(final Uri uri) {
    return null;
  }

  @Override
  public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
    switch (MATCHER.match(uri)) {
      case DISPATCHED_DRS:
        // Projection, selection, arguments and sort order are ignored; every row is returned in id
        // order.
        final Cursor cursor = query();

        // Registering the URI lets this cursor's observers hear the notifyChange calls made after
        // writes.
        if (cursor != null) {
          cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    // Unmatched URIs get null.
    return null;
  }

  @Override
  public Uri insert(final Uri uri, final ContentValues values) {
    return null;
  }

  @Override
  public int update(final Uri uri, final ContentValues values, final String where, final String[] selectionArgs) {
    return 0;
  }

  @Override
  public int delete(final Uri uri, final String where, final String[] selectionArgs) {
    return 0;
  }

  private void insert(final String dataRecordId, final String json) throws IOException {
    insert(openWritable(), dataRecordId, json);
    notifyChange(CONTENT_URI);
  }

  /**
   * The row insert and the file write share a transaction. If writeToFile throws,
   * setTransactionSuccessful is skipped and the row is rolled back.
   */
  private void insert(final SQLiteDatabase db, final String dataRecordId, final String json) throws IOException {
    db.beginTransaction();
    try {
      db.insert(TABLE_NAME, null, makeContentValues(dataRecordId));
      writeToFile(dataRecordId, json);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * An existing record keeps its row; only its file is rewritten before the notification.
   */
  private void update(final String dataRecordId, final String json) throws IOException {
    writeToFile(dataRecordId, json);
    notifyChange(CONTENT_URI);
  }

  private static ContentValues makeContentValues(final String dataRecordId) {
    final ContentValues values = new ContentValues();
    values.put(Columns.DATA_RECORD_ID, dataRecordId);
    return values;
  }

  /**
   * Example: the first save of id X inserts a row and writes X's file; a second save of X finds
   * the row and only rewrites the file.
   */
  public void insertOrUpdate(final String dataRecordId, final String json) throws IOException {
    if (exists(dataRecordId)) {
      update(dataRecordId, json);
    } else {
      insert(dataRecordId, json);
    }
  }

  public void delete(final String dataRecordId) {
    final SQLiteDatabase db = openWritable();
    db.beginTransaction();
    try {
      // The row delete commits only if getFile and the file delete complete without throwing.
      db.delete(TABLE_NAME, Columns.DATA_RECORD_ID + " = ?", new String[] {dataRecordId});
      getFile(dataRecordId).delete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    notifyChange(CONTENT_URI);
  }

  public void deleteAllRows() {
    final SQLiteDatabase db = openWritable();
    db.beginTransaction();

    try {
      db.delete(TABLE_NAME, null, null);
      // The files directory is emptied inside the same transaction as the row delete.
      FileUtils.deleteDirectory(getFilesDirectory(), false);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }

    notifyChange(CONTENT_URI);
  }

  public Cursor query() {
    return openReadable().query(TABLE_NAME, null, null, null, null, null, Columns._ID);
  }

  public Cursor query(final String dataRecordId) {
    return openReadable().query(TABLE_NAME, null, Columns.DATA_RECORD_ID + " = ?", new String[] {dataRecordId}, null, null, null, null);
  }

  /**
   * Logs and returns null when the record's file cannot be read.
   */
  public DataRecordModel getDataRecordsModel(final String dataRecordId) {
    try {
      return JsonUtils.fromJson(readFromFile(dataRecordId), DataRecordModel.class);
    } catch (final IOException exc) {
      LogUtils.log(DispatchedDRsTable.class, Level.ERROR, "Failed to load dispatched data record model with ID: " + dataRecordId);
    }

    return null;
  }

  /**
   * True when at least one row carries this record id. The cursor is closed before the result is
   * returned.
   */
  private boolean exists(final String dataRecordId) {
    Cursor cursor = null;

    try {
      cursor = query(dataRecordId);
      return cursor.getCount() > 0;
    } finally {
      IOUtils.closeQuietly(cursor);
    }
  }
}
