/*
 * Stores form tags as rows that pair a form id with a single tag, and reads, replaces and removes
 * them through direct database calls. Subclasses supply the table name. insert, update and
 * deleteAllRows begin a transaction only when the caller has none open, so they can join a larger
 * transaction or commit on their own. update replaces a form's tags by running delete and then
 * insert inside one such transaction.
 */
package com.cytario.prontoforms.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.utils.CursorUtils;
import com.cytario.prontoforms.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class TagsTable extends Table
{
	public TagsTable(DatabaseHelper helper, String tableName)
	{
		super(helper, tableName);
	}

	public static class Columns implements BaseColumns 
	{
		public static final String FORM_ID = "_form_id";
		public static final String FORM_TAG = "_form_tag";
		public static final String TAGS = "_tags";
		
	}

	public void onCreate(SQLiteDatabase db)
	{
		// Each row holds one tag, so a form with three tags takes three rows sharing its form id.
		db.execSQL(String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT );",
			mTableName,
			Columns._ID,
			Columns.FORM_ID,
			Columns.FORM_TAG));
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion)
	{

	}
	
	@Override
	public boolean matches(Uri uri) 
	{
		return false;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs)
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
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		return null;
	}
	
	private Cursor queryByFormId(String form_id)
	{
		// Returns every column of the form's rows. getTagsById is its caller and closes the
		// cursor.
		return openReadable().query(mTableName,
			null,
			Columns.FORM_ID + " = ? ",
			new String[] { form_id },
			null, null, null);
		
	}
	
	// Distinct tag values over all forms
	public Cursor queryTags()
	{
		// The caller owns the returned cursor and must close it.
		return openReadable().query(true, mTableName, new String[] { Columns.FORM_TAG }, null, null, null, null, null, null);
	}
	
	public void deleteAllRows(SQLiteDatabase db)
	{
		// If the caller already opened a transaction, this method neither begins, marks successful
		// nor ends one, and leaves commit or rollback to that caller.
		boolean isInTransaction = db.inTransaction();

		if (!isInTransaction)
		{
			db.beginTransaction();
		}

		try
		{
			String tableName = mTableName;

			// A null where clause deletes every row of the table.
			db.delete(tableName, null, null);
			if (!isInTransaction)
			{
				db.setTransactionSuccessful();
			}
		}
		finally
		{
			if (!isInTransaction)
			{
				db.endTransaction();
			}
		}
	}
	
	public List<String> getTagsById(String form_id)
	{
		List<String> tags = new ArrayList <String>();
		
		// Tags come back in cursor order. A form with no rows yields an empty list, and the cursor
		// is closed even if reading throws.
		Cursor tags_cursor = queryByFormId(form_id);
		
		try
		{
			while (tags_cursor.moveToNext())
			{
				tags.add(CursorUtils.getString(tags_cursor, Columns.FORM_TAG));
			}	
		}
		
		finally
		{
			IOUtils.closeQuietly(tags_cursor);
		}
		
		return tags;
	}

	
	public void insert(SQLiteDatabase sdb, String form_id, List <String> tags)
	{
		// A null or empty list returns before touching the database, so no transaction is opened.
		if (null == tags || tags.isEmpty())
		{
			return;
		}
		
  		boolean isInTransaction = sdb.inTransaction();

		if (!isInTransaction)
		{
			sdb.beginTransaction();
		}
		try
		{
			for (String tag:tags)
			{
				ContentValues values = new ContentValues();
				values.put(Columns.FORM_ID, form_id);
				values.put(Columns.FORM_TAG, tag);
				
				// No unique constraint exists, so a tag listed twice becomes two rows.
				sdb.insert(mTableName,null,values);
			}
			
			// If an insert throws, this step is skipped and endTransaction in the finally block
			// rolls back every row this call added.
			if (!isInTransaction)
			{
				sdb.setTransactionSuccessful();
			}
		}
		
		finally
		{
			if (!isInTransaction)
			{
				sdb.endTransaction();
			}
		}
	}
	
	public void delete(SQLiteDatabase sdb, String form_id)
	{
		// Opens no transaction of its own; update wraps it in one together with the insert.
		sdb.delete(mTableName, Columns.FORM_ID + " = ? ", new String[] { form_id });
	}
	
	public void delete(SQLiteDatabase sdb, List <String> form_id_list)
	{
		if (null == form_id_list || form_id_list.isEmpty())
		{
			return;
		}
		// One placeholder per id, so each id is bound separately
		List<String> placeholders = new ArrayList<String>();
		// For example, ids a, b and c give the clause _form_id IN (?,?,?) with three bound
		// arguments.
		for (int i = 0; i < form_id_list.size(); i++)
		{
			placeholders.add("?");
		}
		sdb.delete(mTableName, Columns.FORM_ID + " IN (" + StringUtil.join(placeholders, ",") + ")",
			form_id_list.toArray(new String[form_id_list.size()]));
	}
	
	public void update(SQLiteDatabase sdb, String form_id, List<String> form_tags)
	{
  		boolean isInTransaction = sdb.inTransaction();
  		if (!isInTransaction)
  		{
  			sdb.beginTransaction();
  		}
  		try
  		{
  			// Replace all existing tags of the form with the given ones
  			delete(sdb, form_id);
  			// Running delete and insert in one transaction means a failing insert restores the old
  			// tags. A null or empty list leaves the form with no tags, because insert returns
  			// early after the delete.
  			insert(sdb, form_id, form_tags);
  			if (!isInTransaction)
  			{
  				sdb.setTransactionSuccessful();
  			}
  		}
  		finally
  		{
  			if (!isInTransaction)
  			{
  				sdb.endTransaction();
  			}
  		}		
	}
	
}
