/*
 * Stores a many-to-many link between form IDs and data-source IDs in a plain SQL table that is
 * reached only through direct calls, since matches always returns false and the content-provider
 * overrides return null or 0. Callers pass their own SQLiteDatabase to insert, update and delete
 * so the link writes can join a transaction already open on that handle, as FormsTable does;
 * otherwise each multi-row method opens and commits its own. Rows have no uniqueness rule, so
 * insert appends while update first removes every link of the form.
 */
package com.cytario.prontoforms.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class FormDataSourceLinkTable extends Table
{

	public static final String TABLE_NAME = "form_data_source_link";

	/**
	 * Qualifies a column for joins, e.g. getFullName("form_id") gives
	 * "form_data_source_link.form_id".
	 */
	public static String getFullName(String column)
	{
		return TABLE_NAME + "." + column;
	}

	private static final String CREATE_TABLE = String.format(
			"CREATE TABLE %s (" +
			"%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"%s TEXT, " +
			"%s TEXT" +
			")",
			TABLE_NAME,
			Columns._ID,
			Columns.FORM_ID,
			Columns.DATA_SOURCE_ID);

	public static final Uri CONTENT_URI = Uri.parse("content://" + ItemContentProvider.AUTHORITY + "/" + TABLE_NAME);

	public FormDataSourceLinkTable(DatabaseHelper helper)
	{
		super(helper, TABLE_NAME);
	}

	@Override
	public boolean matches(Uri uri)
	{
		return false;
	}

	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(CREATE_TABLE);
	}


	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return null;
	}

	/**
	 * Returns every column of the rows for one form; the caller must close the cursor.
	 */
	public Cursor queryByFormId(final String formId)
	{
		String[] selectionArgs = {formId};
		String selection = Columns.FORM_ID + " = ?";

		return openReadable().query(FormDataSourceLinkTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
	}

	public Cursor queryByDataSourceId(final String dataSourceId)
	{
		String[] selectionArgs = {dataSourceId};
		String selection = Columns.DATA_SOURCE_ID + " = ?";

		return openReadable().query(FormDataSourceLinkTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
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

	public void insert(SQLiteDatabase db, String formId, List<String> dataSourceIds)
	{
		// A null or empty list leaves the table untouched and opens no transaction.
		if (dataSourceIds == null || dataSourceIds.isEmpty()) { return; }

		// When the caller already holds a transaction, the rows join it and only the caller's
		// commit decides their fate; otherwise this method owns the transaction, and an exception
		// in insertAll ends it without being marked successful, rolling back every row written so
		// far.
		final boolean startTransaction = !db.inTransaction();
		if (startTransaction)
		{
			db.beginTransaction();
		}

		try
		{
			insertAll(db, formId, dataSourceIds);

			if (startTransaction)
			{
				db.setTransactionSuccessful();
			}
		}
		finally
		{
			if (startTransaction)
			{
				db.endTransaction();
			}
		}
	}

	private void insertAll(SQLiteDatabase db, String formId, List<String> dataSourceIds)
	{
		ContentValues values;

		// One row per list entry; a repeated ID in the list, or a second insert of the same list,
		// yields duplicate rows.
		for (String dataSourceId : dataSourceIds)
		{
			values = new ContentValues();
			values.put(Columns.FORM_ID, formId);
			values.put(Columns.DATA_SOURCE_ID, dataSourceId);

			db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * Removes every link row for the form, whatever its data source.
	 */
	public void delete(SQLiteDatabase db,String formId) {
		db.delete(TABLE_NAME,
				Columns.FORM_ID + " = ? ",
				new String[]{formId});
	}

	public void deleteAllRows(SQLiteDatabase db) {
		db.delete(TABLE_NAME, null, null);
	}

	public void update(SQLiteDatabase db, String formId, List<String> dataSourceIds)
	{
		final boolean startTransaction = !db.inTransaction();
		if (startTransaction)
		{
			db.beginTransaction();
		}

		try
		{
			// Deleting and then reinserting inside one transaction replaces the form's whole link
			// set; a null or empty list leaves the form with no links.
			delete(db, formId);

			if (dataSourceIds != null && !dataSourceIds.isEmpty())
			{
				insertAll(db, formId, dataSourceIds);
			}

			if (startTransaction)
			{
				db.setTransactionSuccessful();
			}
		}
		finally
		{
			if (startTransaction)
			{
				db.endTransaction();
			}
		}
	}

	public interface Columns extends BaseColumns
	{
		/** <p><b>Type:</b> TEXT</p> */
		String FORM_ID = "form_id";

		/** <p><b>Type:</b> TEXT</p> */
		String DATA_SOURCE_ID = "data_source_id";
	}

}
