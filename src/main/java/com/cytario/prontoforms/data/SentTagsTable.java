/*
 * Names the sent tags table and the GROUP_CONCAT expression, aliased _tags, that the sent item
 * queries use to join all of an item's tags into one string.
 */
package com.cytario.prontoforms.data;

public class SentTagsTable extends TagsTable {
    public static final String TABLE_NAME = "sent_tags";

    public static final String GROUP_CONCAT = "GROUP_CONCAT(" + getFullName("_form_tag") + ") as " + "_tags";

    public static String getFullName(String fullName) {
        return TABLE_NAME + "." + fullName;
    }

    public SentTagsTable(DatabaseHelper helper) {
        super(helper, TABLE_NAME);
    }
}
