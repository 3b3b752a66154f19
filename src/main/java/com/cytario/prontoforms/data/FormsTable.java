/*
 * Keeps one row per form key while the form's JSON definition goes to a per-form file through
 * writeToFile and comes back through readFromFile. Writes fan out in one database transaction to
 * the shared form tags table and the form/data-source link table, then notify CONTENT_URI so
 * cursors registered through query(Uri, ...) reload. insertOrUpdate is the public write path: it
 * checks for an existing row and either inserts or rewrites the file, tags and links. onUpgrade
 * rebuilds the table from an older layout that held the JSON in a "_json" column, with pages in a
 * separate table.
 */
package com.cytario.prontoforms.data;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.cytario.prontoforms.api.models.formdefinitions.FormModel;
import com.cytario.prontoforms.api.models.formdefinitions.PagesItem;
import com.cytario.prontoforms.api.models.formdefinitions.Section;
import com.cytario.prontoforms.api.models.formdefinitions.SectionsItem;
import com.cytario.prontoforms.api.models.formdefinitions.View;
import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.utils.CursorUtils;
import com.cytario.prontoforms.utils.FileUtils;
import com.cytario.prontoforms.utils.JsonUtils;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import net.sqlcipher.database.SQLiteDatabase;

import org.slf4j.event.Level;

public class FormsTable extends Table
{
	public static final String TABLE_NAME = "forms";

	public static final Uri CONTENT_URI = Uri.parse("content://" + ItemContentProvider.AUTHORITY + "/" + TABLE_NAME);

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	public static final int FORMS_FORM_DEFINITIONS = 0;

	private static final String CREATE_FORM_DEFINITIONS_TABLE = String.format(
			"CREATE TABLE %s (" +
			"%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"%s TEXT " +      // FormsColumns.FORM_ID
			");",
			TABLE_NAME,
			FormsColumns._ID,
			FormsColumns.FORM_ID
			);

	private TagsTable mFormTagsTable;
	private FormDataSourceLinkTable mFormDataSourceLinkTable;

    static
	{
		MATCHER.addURI(ItemContentProvider.AUTHORITY, TABLE_NAME, FORMS_FORM_DEFINITIONS);
	}

	public FormsTable(ItemDatabaseHelper helper, TagsTable formTagsTable, FormDataSourceLinkTable formDataSourceLinkTable)
	{
		super(helper, TABLE_NAME);
		mFormTagsTable = formTagsTable;
		mFormDataSourceLinkTable = formDataSourceLinkTable;
	}

	@Override
	public boolean matches(Uri uri)
	{
		return MATCHER.match(uri) != UriMatcher.NO_MATCH;
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_FORM_DEFINITIONS_TABLE);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion) {
		// Only databases older than VERSION_3 go through this rebuild; later versions need no
		// change here.
		if (oldVersion < ItemDatabaseHelper.VERSION_3) {
				// migrate data from forms_temp to new forms table
				try {
					// make copy of existing table
					final String tempFormsTableName = TABLE_NAME + "_temp";
					final String tempPagesTableName = TABLE_NAME + "_pages";

					// The old table is renamed rather than dropped so its rows can still be read
					// after onCreate builds the new layout under the original name.
					db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + tempFormsTableName);

					onCreate(db);

					final ChildTable<PagesItem> tempPagesTable = new ChildTable<>(tempPagesTableName);

					Cursor cursor = null;

					try {
						cursor = db.query(tempFormsTableName, null, null, null, null, null, null);

						// For each old row the JSON is parsed, its page tree is filled in from the
						// old pages table, and the result goes through insert, which writes the
						// file and the new row with no tags or links.
						while (cursor.moveToNext()) {
							try {
								final FormModel formModel = JsonUtils.fromJson(CursorUtils.getString(cursor, "_json"), FormModel.class);

								injectPages(db, formModel, tempPagesTable);

								insert(db, CursorUtils.getString(cursor, FormsColumns.FORM_ID), JsonUtils.toJson(formModel), null, null);
							} catch (Exception ex) {
								LogUtils.log(FormsTable.class, Level.ERROR, "Failed to upgrade a form", ex);
							}
						}
					} finally {
						IOUtils.closeQuietly(cursor);
					}

					// Both old tables are dropped only after the loop; a failure outside a single
					// row surfaces as a RuntimeException and stops the upgrade.
					db.execSQL("DROP TABLE " + tempFormsTableName);
					db.execSQL("DROP TABLE " + tempPagesTableName);
				} catch (Exception ex) {
					throw new RuntimeException("Forms table upgrade failed", ex);
				}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// Projection, selection, arguments and sort order are ignored; a matching URI always
		// returns every row of the table.
		if (MATCHER.match(uri) == FORMS_FORM_DEFINITIONS)
		{
			Cursor cursor = query();

			if (cursor != null)
			{
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
			}

			return cursor;
		}

		return null;
	}

	public Cursor query()
	{
		// This reads this table, matching the forms notification URI set by the caller.
		return openReadable().query(FormsTable.TABLE_NAME, null, null, null, null, null, null);
	}

	/**
	 * Filters on the stored row key; the caller must close the cursor.
	 */
	public Cursor query(String formIdentifier) {
		return openReadable().query(FormsTable.TABLE_NAME, null, FormsColumns.FORM_ID + " = ?", new String[] { formIdentifier }, null, null, null, null);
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
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Deprecated
  private static List<PagesItem> getPages(SQLiteDatabase db, ChildTable<PagesItem> pagesTable, String parentIdentifier)  {
		return pagesTable.list(db, parentIdentifier, PagesItem.class);
  }

  /**
   * Reads the file keyed by formId and parses it; a read failure is logged and gives null.
   */
  public FormModel getFormModel(String formId)
	{
		try
		{
			return JsonUtils.fromJson(readFromFile(formId), FormModel.class);
		}
		catch (IOException e)
		{
			LogUtils.log(FormsTable.class, Level.ERROR, "Failed to load form model with ID: " + formId);
			return null;
		}
	}

	/**
	 * Scans every row, because the match is against the identifier inside each parsed model rather
	 * than the row key, and keeps the highest iteration. For example, matching models with
	 * iterations 2, null and 5 give the one with 5; if no match has an iteration, the last one
	 * read wins. Any file read error aborts the scan and returns null.
	 */
	public FormModel getFormModelByFormId(String formId) {
		Cursor cursor = null;

		try {
			cursor = openReadable().query(FormsTable.TABLE_NAME, new String[]{FormsColumns.FORM_ID}, null, null, null, null, null, null);

			FormModel formModel = null;
			int version = Integer.MIN_VALUE;

			while (cursor.moveToNext()) {
				final FormModel currentFormModel = JsonUtils.fromJson(readFromFile(CursorUtils.getString(cursor, FormsColumns.FORM_ID)), FormModel.class);

				if(Objects.equals(formId, currentFormModel.getFormIdentifier())) {
					if (currentFormModel.getIteration() != null) {
						if (currentFormModel.getIteration() != null && currentFormModel.getIteration() > version) {
							version = currentFormModel.getIteration();
							formModel = currentFormModel;
						}
					} else if (version == Integer.MIN_VALUE) { // Without an iteration, take it only while no iteration has been seen
						formModel = currentFormModel;
					}
				}
			}

			if (formModel == null) {
				LogUtils.log(FormsTable.class, Level.ERROR, "Failed to load form model with form ID: " + formId);
			}

			return formModel;
		} catch (IOException e) {
			LogUtils.log(FormsTable.class, Level.ERROR, "Failed to load form model with form ID: " + formId);

			return null;
		}
		finally {
			IOUtils.closeQuietly(cursor);
		}
	}

	private void insert(String formId, String data, List<String> tagNames, List<String> dataSourceIds) throws IOException
	{
		insert(openWritable(), formId, data, tagNames, dataSourceIds);
		notifyChange(FormsTable.CONTENT_URI);
	}

	/**
	 * The row, file, tags and links are written under one transaction, so a failure in any step
	 * ends it unmarked and the database writes made here are rolled back; the link table joins
	 * this transaction instead of opening its own.
	 */
	private void insert(SQLiteDatabase db, String formId, String data, List<String> tagNames, List<String> dataSourceIds) throws IOException
	{
		db.beginTransaction();

		try
		{
			db.insert(FormsTable.TABLE_NAME, null, makeContentValues(formId));
			writeToFile(formId, data);
			mFormTagsTable.insert(db, formId, tagNames);
			mFormDataSourceLinkTable.insert(db, formId, dataSourceIds);

			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	private void update(String formId, String data, List<String> tagNames, List<String> dataSourceIds) throws IOException
	{
		update(openWritable(), formId, data, tagNames, dataSourceIds);
		notifyChange(FormsTable.CONTENT_URI);
	}

	/**
	 * Unlike insert, no transaction is opened here, so the link table opens its own for its
	 * delete-and-reinsert; the row itself is left as it is because it holds only the form key.
	 */
	private void update(SQLiteDatabase db, String formId, String data, List<String> tagNames, List<String> dataSourceIds) throws IOException
	{
		writeToFile(formId, data);
		mFormTagsTable.update(db, formId, tagNames);
		mFormDataSourceLinkTable.update(db, formId, dataSourceIds);
	}

	/**
	 * The existence check reads the forms table by row key, and either branch ends with a change
	 * notification on CONTENT_URI.
	 */
	public void insertOrUpdate(String formId, String data, List<String> tagNames, List<String> dataSourceIds) throws IOException
	{
		if (exists(formId))
		{
			update(formId, data, tagNames, dataSourceIds);
		}
		else
		{
			insert(formId, data, tagNames, dataSourceIds);
		}
	}

	public void delete(String formId) {
		final SQLiteDatabase db = openWritable();

		// Row, tag and link removal share one transaction; the change notification is sent only if
		// it ends without an exception.
		db.beginTransaction();

		try {
			db.delete(FormsTable.TABLE_NAME, FormsColumns.FORM_ID + " = ?", new String[] { formId });

			getFile(formId).delete();

			mFormTagsTable.delete(db, formId);
			mFormDataSourceLinkTable.delete(db, formId);

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		notifyChange(FormsTable.CONTENT_URI);
	}

	public void deleteAllRows() {
		final SQLiteDatabase db = openWritable();

		db.beginTransaction();

		try {
			db.delete(FormsTable.TABLE_NAME, null, null);

			// Clears the directory holding the per-form files along with the rows.
			FileUtils.deleteDirectory(getFilesDirectory(), false);

			mFormTagsTable.deleteAllRows(db);
			mFormDataSourceLinkTable.deleteAllRows(db);

			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}

		notifyChange(FormsTable.CONTENT_URI);
	}

	private boolean exists(String formId)
	{
    Cursor cursor = null;

		try {
			cursor = query(formId);
			// True when at least one row has this form key.
			return cursor.getCount() > 0;
		} finally {
			IOUtils.closeQuietly(cursor);
		}
	}

	@Deprecated
	private static void injectPages(SQLiteDatabase db, FormModel formModel, ChildTable<PagesItem> pagesTable)
	{
		// Top-level pages are keyed by the form's identifier and attached to the first view only;
		// an empty view list throws here, and the per-row handler in onUpgrade catches it.
		final List<PagesItem> pages = getPages(db, pagesTable, formModel.getIdentifier());

		final View view = formModel.getViews().get(0);

		view.setPages(pages);

		injectPages(db, pages, pagesTable);
	}

	@Deprecated
	private static void injectPages(SQLiteDatabase db, List<PagesItem> pages, ChildTable<PagesItem> pagesTable) {
		// Walks the page tree depth-first: each section's child pages are looked up by the
		// section's identifier and the walk recurses into them, so the nesting depth is bounded
		// only by the stored data.
		for (PagesItem current : pages) {
			List<SectionsItem> sections = current.getPage().getSections();

			for (SectionsItem section : sections) {
				final Section sectionItem = section.getSection();

				sectionItem.setPages(getPages(db, pagesTable, sectionItem.getIdentifier()));

				if (sectionItem.getPages() != null) {
					injectPages(db, sectionItem.getPages(), pagesTable);
				}
			}
		}
	}

	/**
	 * This is the only column written apart from the autoincrement _ID.
	 */
	private static ContentValues makeContentValues(String formIdentifier) {
		final ContentValues cv = new ContentValues();

		cv.put(FormsColumns.FORM_ID, formIdentifier);

		return cv;
	}

	public static class FormsColumns implements BaseColumns
	{
		public static final String FORM_ID = "_form_id";
	}
}
