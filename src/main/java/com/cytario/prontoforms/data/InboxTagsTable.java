/*
 * Names the inbox tag table and builds "GROUP_CONCAT(inbox_tags._form_tag) as _tags", which joins
 * tags into one column.
 */
package com.cytario.prontoforms.data;

public class InboxTagsTable extends TagsTable
{
    public static final String TABLE_NAME = "inbox_tags";
    public static final String GROUP_CONCAT = "GROUP_CONCAT(" + getFullName("_form_tag") + ") as _tags";

    public static String getFullName(String column) {
        return TABLE_NAME + "." + column;
    }

    public InboxTagsTable(DatabaseHelper helper) {
        super(helper, TABLE_NAME);
    }
}
