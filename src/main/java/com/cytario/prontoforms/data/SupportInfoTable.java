/*
 * A single-record JSON table whose _json column is declared as BLOB; the JSON content is read and
 * written through the inherited methods.
 */
package com.cytario.prontoforms.data;

public class SupportInfoTable extends SingleRecordJsonTable {

    public static final String NAME = "support_info";

    private static final String CREATE_TABLE =
            String.format("CREATE TABLE %s (%s BLOB );", NAME, Columns.JSON);

    public SupportInfoTable(ItemDatabaseHelper helper) {
        super(helper, NAME);
    }

    @Override
    protected String getCreateTableSql() {
        return CREATE_TABLE;
    }
}
