/*
 * Rebuilds the draft tag table from the form tags kept in the separate AllItems.db file.
 * copyFromFormTags attaches that file with the app's database password and clears draft_tags. In
 * one transaction it inserts a row per tag for each undispatched draft record whose form has tags,
 * then detaches the file.
 */
package com.cytario.prontoforms.data;

import com.cytario.forms.manage.EncryptionManager;
import com.cytario.prontoforms.UserSettings;

import net.sqlcipher.database.SQLiteDatabase;

public class DraftTagsTable extends TagsTable {
	public static final String TABLE_NAME = "draft_tags";
	/**
	 * Column expression that joins a draft's tags into one _tags value when rows are grouped.
	 */
	public static final String GROUP_CONCAT = "GROUP_CONCAT(" + getFullName("_form_tag") + ") as " + "_tags";

	public static String getFullName(String columnName) {
		return TABLE_NAME + "." + columnName;
	}

	public DraftTagsTable(DatabaseHelper helper) {
		super(helper, TABLE_NAME);
	}

	public void copyFromFormTags() {
		SQLiteDatabase db = openWritable();

		// The password is escaped because it is placed inside a quoted KEY literal.
		db.execSQL(String.format("ATTACH DATABASE '%s' AS %s KEY '%s'",
				getContext().getDatabasePath("AllItems.db").toString(), "all_items",
				DatabaseHelper.escapeSqlLiteral(EncryptionManager.getInstance().getDbPassword())));

		try {
			db.beginTransaction();
			deleteAllRows(db);

			String query = "INSERT INTO draft_tags (_form_id, _form_tag) " +
					"SELECT _data_record_id as _form_id, _form_tag FROM datarecords " +
					"INNER JOIN all_items.form_tags as ft ON datarecords._form_id = ft._form_id " +
					"WHERE _data_record_format = 'DRAFT' AND _dispatched_id IS NULL";

			db.execSQL(query);

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			// The copy flag is cleared in finally, so it is cleared even when the insert fails and
			// rolls back.
			UserSettings.getInstance().setNeedToCopyTags(false);
		}
		db.execSQL("DETACH all_items");
	}
}
