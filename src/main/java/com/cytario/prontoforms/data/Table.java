/*
 * Abstract base for one table behind a content-provider-style interface. Subclasses answer
 * URI-based insert, update, delete, type and query calls. This class gives them the helper's
 * database handles, change notification through the content resolver, and encrypted file storage
 * beside the database file. Both file helpers resolve paths through getFilesDirectory, so a
 * table's files share one directory named after the table.
 */
package com.cytario.prontoforms.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cytario.prontoforms.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class Table {

	private final DatabaseHelper mHelper;
	final String mTableName;

	public Table(DatabaseHelper helper, String tableName) {
		mHelper = helper;
		mTableName = tableName;
	}

	public abstract boolean matches(Uri uri);

	public abstract Uri insert(Uri uri, ContentValues values);

	public abstract int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);

	public abstract int delete(Uri uri, String selection, String[] selectionArgs);

	public abstract String getType(Uri uri);

	public abstract Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

	public DatabaseHelper getHelper() {
		return mHelper;
	}

	public Context getContext() {
		return mHelper.getContext();
	}

	// Convenience methods

	protected SQLiteDatabase openReadable() {
		return getHelper().openReadable();
	}

	protected SQLiteDatabase openWritable() {
		return getHelper().openWritable();
	}

	protected void notifyChange(Uri uri) {
		// A null observer excludes no one, so every observer registered for the URI is told of the
		// change.
		getContext().getContentResolver().notifyChange(uri, null);
	}

	protected String readFromFile(String filename) throws IOException {
		File file = getFile(filename);
		return FileUtils.readEncrypted(file);
	}

	protected File writeToFile(String filename, String text) throws IOException {
		File file = getFile(filename);
		// Creates the table's directory and any missing parents before the write, because the
		// first file of a table may land in a directory that does not exist yet.
		file.getParentFile().mkdirs();
		FileUtils.writeEncrypted(file, text);
		return file;
	}

	// Files live next to the database, in "<database>-files/<table name>"
	protected File getFilesDirectory() {
		// For example, a database whose path ends in databases/items.db and a table named notes
		// keep their files in databases/items.db-files/notes.
		String dbPath = mHelper.getContext().getDatabasePath(mHelper.getDatabaseName()).getPath();
		File dir = new File(dbPath + "-files");
		return new File(dir, mTableName);
	}

	protected File getFile(String filename) {
		return new File(getFilesDirectory(), filename);
	}

}
