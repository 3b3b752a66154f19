/*
 * Routes every content-provider call for this authority to the first table whose matches accepts
 * the URI, checking the item database tables before the data-record helper's table. Tables are
 * looked up through the application store on each call, so the provider keeps no state of its own.
 */
package com.cytario.prontoforms.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cytario.forms.manage.ApplicationStore;

public class ItemContentProvider extends ContentProvider
{
	public static final String AUTHORITY = "com.icf.icfsightline.data.item";

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor cursor = get(uri).query(uri, projection, selection, selectionArgs, sortOrder);

		// Registers the URI so that a notifyChange on it makes observers of this cursor reload.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public String getType(Uri uri)
	{
		return get(uri).getType(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues cv)
	{
		return get(uri).insert(uri, cv);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionsArgs)
	{
		return get(uri).delete(uri, selection, selectionsArgs);
	}

	@Override
	public int update(Uri uri, ContentValues cv, String selection, String[] selectionsArgs)
	{
		return get(uri).update(uri, cv, selection, selectionsArgs);
	}

	private Table get(Uri uri)
	{
		for (Table table : ApplicationStore.getInstance().getItemDatabaseHelper().getAllTables())
		{
			if (table.matches(uri))
			{
				return table;
			}
		}

		final Table table = ApplicationStore.getInstance().getDataRecordOpenHelper().getTable();

		if (table.matches(uri))
		{
			return table;
		}

		// A URI that no table matches fails with IllegalArgumentException instead of returning
		// null.
		throw new IllegalArgumentException("Unknown URI: " + uri);
	}
}
