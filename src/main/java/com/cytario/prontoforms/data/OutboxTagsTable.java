/*
 * Keeps tags per outbox record in the outbox_tags table, rebuilt from form tags: copyFromFormTags
 * clears it and, in one transaction, gives each upload record the tags of its form, then clears
 * the user setting that requests this copy.
 */
package com.cytario.prontoforms.data;

import com.cytario.prontoforms.UserSettings;

import net.sqlcipher.database.SQLiteDatabase;

public class OutboxTagsTable extends TagsTable {

    public final static String TABLE_NAME = "outbox_tags";

    /**
     * Joins the tag names of a group into one comma-separated column named "_tags".
     */
    public final static String GROUP_CONCAT = "GROUP_CONCAT(" + getFullName("_form_tag") + ") as " + "_tags";

    public static String getFullName(String column) {
        return TABLE_NAME + '.' + column;
    }

    public OutboxTagsTable(DatabaseHelper databaseHelper) {
        super(databaseHelper, TABLE_NAME);
    }

    public void copyFromFormTags() {
        SQLiteDatabase db = openWritable();
        try {
            db.beginTransaction();
            deleteAllRows(db);
            String sql = "INSERT INTO outbox_tags (_form_id, _form_tag) SELECT _data_record_id as _form_id, _form_tag " +
                    "FROM upload_drs INNER JOIN form_tags ON upload_drs._form_id = form_tags._form_id ";
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful the transaction rolls back and the old rows stay;
            // the setting below is cleared even then.
            db.endTransaction();
            UserSettings.getInstance().setNeedToCopyTags(false);
        }
    }

}
