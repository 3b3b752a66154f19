/*
 * A table column with a minimum width, a priority and an expandable flag, plus an optional Cell
 * and optional nested rows. isType checks the column's type against the constants below.
 */
package com.cytario.prontoforms.api.models.formdefinitions

import android.text.TextUtils

class Column {
    val minWidth: Int = 0
    val type: String? = null
    val expandable: Boolean = false
    val priority: Int = 0
    val cell: Cell? = null
    val rows: List<Row>? = null

    //region Column types
    fun isType(type: String?): Boolean {
        // This comparison is null-safe. A null type matches only a null argument.
        return TextUtils.equals(this.type, type)
    }

    companion object {
        const val COLUMN_TYPE_CONTAINER = "Container"
        const val COLUMN_TYPE_CELL = "Cell"
    }
    //endregion
}
