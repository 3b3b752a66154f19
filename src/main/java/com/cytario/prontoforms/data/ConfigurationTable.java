/*
 * Defines the single-record configuration table, one JSON blob column, by handing its CREATE
 * statement to SingleRecordJsonTable.
 */
package com.cytario.prontoforms.data;

public class ConfigurationTable extends SingleRecordJsonTable {
	public static final String NAME = "configuration";

	private static final String CREATE_TABLE = String.format("CREATE TABLE %s (%s BLOB );", NAME, "_json");

	public ConfigurationTable(ItemDatabaseHelper helper) {
		super(helper, NAME);
	}

	@Override
	protected String getCreateTableSql() {
		return CREATE_TABLE;
	}
}
