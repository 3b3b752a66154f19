/*
 * Records files attached to uploaded data records, with one row per file holding the record's id
 * and client unique id, the file name, path and size. saveAttachment, delete and deleteAllRows
 * write through the helper's writable database and then announce CONTENT_URI. query(Uri) returns
 * all rows ordered by id and registers the request URI on the cursor, so such cursors learn of
 * those writes. onCreate builds the current schema, and onUpgrade adds the size column to older
 * databases.
 */
package com.cytario.prontoforms.data;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.cytario.forms.DataRecordMetadata;

import net.sqlcipher.database.SQLiteDatabase;

public class UploadDRAttachmentsTable extends Table
{
	public static class Columns implements BaseColumns
	{
		
		public static final String DATA_RECORD_ID = "_data_record_id";
		public static final String CLIENT_UNIQUE_ID = "_client_unique_id";
		public static final String FILENAME = "_filename";
		public static final String PATH = "_path";
		public static final String SIZE = "_size";
	}
	
	public static final String TABLE_NAME = "upload_attachments";

	public static final Uri 	CONTENT_URI = 
								Uri.parse("content://com.icf.icfsightline.data.item/upload_attachments");

	/**
	 * Match code for the table's only URI. The matcher knows no other path, so a URI with an id
	 * suffix does not match.
	 */
	private static final int UPLOADED_ATTACHMENTS = 0;

	private static final UriMatcher MATCHER;

	static
	{
		MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		MATCHER.addURI("com.icf.icfsightline.data.item", TABLE_NAME, UPLOADED_ATTACHMENTS);
	}

	/**
	 * Built once when the class loads. The SIZE column carries no default here, unlike the one
	 * onUpgrade adds.
	 */
	private static final String CREATE_TABLE = String.format("CREATE TABLE %s ("
																		   + "%s INTEGER PRIMARY KEY AUTOINCREMENT, "
																		   + "%s TEXT, "
																		   + "%s TEXT, "
																		   + "%s TEXT, "
																		   + "%s TEXT, "
																		   + "%s INTEGER "
																		   + ");",
													TABLE_NAME,
													Columns._ID,
													Columns.DATA_RECORD_ID,
													Columns.CLIENT_UNIQUE_ID,
													Columns.FILENAME,
													Columns.PATH,
													Columns.SIZE);

	public UploadDRAttachmentsTable(ItemDatabaseHelper helper)
	{
		super(helper, TABLE_NAME);
	}

	@Override
	public boolean matches(Uri uri)
	{
		return MATCHER.match(uri) != UriMatcher.NO_MATCH;
	}

	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(CREATE_TABLE);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion)
	{
		// Databases at a schema version below 11 lack SIZE. Adding it with default -1 gives their
		// existing rows a size of -1.
		if (oldVersion < 11)
		{
			db.execSQL("ALTER TABLE " + TABLE_NAME
						+ " ADD COLUMN " + Columns.SIZE + " INTEGER DEFAULT -1");
		
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// Any URI other than the table URI yields null rather than a cursor.
		if (MATCHER.match(uri) != UPLOADED_ATTACHMENTS)
		{
			return null;
		}
		Cursor cursor = query();
		if (cursor != null)
		{
			// Only a URI that matched the table path reaches here, so the cursor watches the URI
			// that notifyChange announces after each write.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	public void delete(String data_record_id)
	{
		openWritable().delete(TABLE_NAME, Columns.DATA_RECORD_ID + " = ?", new String[] { data_record_id });
		// Each write method announces CONTENT_URI afterwards, so cursors returned by query(Uri)
		// can re-query.
		notifyChange();
	}

	public void deleteAllRows()
	{	
		openWritable().delete(TABLE_NAME, null, null);
		notifyChange();
	}

	public Cursor query()
	{
		// Sorting by the autoincrement _id returns rows in insertion order.
		return openReadable().query(TABLE_NAME, null, null, null, null, null, Columns._ID);
	}

	public Cursor query(String data_record_id)
	{
		return openReadable().query(TABLE_NAME,
									null,
									Columns.DATA_RECORD_ID + " = ?",
									new String[] { data_record_id },
									null, null, null, null);
	}
	
	public Cursor query(SQLiteDatabase db, String data_record_id)
	{
		// Same query as query(String), but on a database handle the caller already holds, such as
		// one inside its own transaction.
		return db.query(TABLE_NAME,
						null,
						Columns.DATA_RECORD_ID + " = ?",
						new String[] { data_record_id },
						null, null, null, null);
	}

	public void saveAttachment(DataRecordMetadata dataRecordMetadata, String filename, String path, long size)
	{
		// No check for an existing row is made, so saving the same file twice adds two rows.
		ContentValues values = makeContentValues(dataRecordMetadata, filename, path, size);
		openWritable().insert(TABLE_NAME, null, values);
		notifyChange();
	}

	protected void notifyChange()
	{
		notifyChange(CONTENT_URI);
	}

	private static ContentValues makeContentValues(DataRecordMetadata dataRecordMetadata, String filename, String path, long size)
	{
		ContentValues values = new ContentValues();
		// Rows are later found and deleted by the record id alone; the client unique id is only
		// stored.
		values.put(Columns.DATA_RECORD_ID, dataRecordMetadata.getId());
		values.put(Columns.CLIENT_UNIQUE_ID, dataRecordMetadata.getClientUniqueId());
		values.put(Columns.FILENAME, filename);
		values.put(Columns.PATH, path);
		values.put(Columns.SIZE, Long.valueOf(size));
		return values;
	}

}
