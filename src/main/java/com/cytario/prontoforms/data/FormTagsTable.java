/*
 * Names the form tag table and builds "GROUP_CONCAT(form_tags._form_tag) as _tags", which joins a
 * form's tags into one column.
 */
package com.cytario.prontoforms.data;

public class FormTagsTable extends TagsTable
{
    public static final String TABLE_NAME = "form_tags";
    public static final String GROUP_CONCAT = "GROUP_CONCAT(" + getFullName("_form_tag") + ") as _tags";

    public static String getFullName(String column) {
        return TABLE_NAME + "." + column;
    }

    public FormTagsTable(DatabaseHelper helper) {
        super(helper, TABLE_NAME);
    }
}
