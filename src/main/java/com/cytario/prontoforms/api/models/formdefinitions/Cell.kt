/*
 * Describes one table cell: where its data comes from, how it is aligned and which font it uses.
 * The companion object holds the string constants that dataSource and the alignment fields are
 * compared against.
 */
package com.cytario.prontoforms.api.models.formdefinitions

import android.text.TextUtils

class Cell {
    val dataSource: String? = null
    val dataQuestion: String? = null
    val dataExpression: String? = null
    val verticalAlign: String? = null
    val horizontalAlign: String? = null
    val header: String? = null
    val font: Font? = null

    /**
     * This uses TextUtils.equals, so two nulls match. For example, isDataSource(null) is true when
     * this cell's dataSource is null, and false for DATA_SOURCE_DREL.
     */
    fun isDataSource(dataSource: String?): Boolean {
        return TextUtils.equals(dataSource, this.dataSource)
    }

    companion object {

        //region Data source types
        const val DATA_SOURCE_QUESTION_REF = "QuestionReference"
        const val DATA_SOURCE_DREL = "Drel"
        //endregion

        //region Alignment values
        const val ALIGNMENT_TOP = "Top"
        const val ALIGNMENT_BOTTOM = "Bottom"
        const val ALIGNMENT_CENTER = "Center"
        const val ALIGNMENT_LEFT = "Left"
        const val ALIGNMENT_RIGHT = "Right"
        //endregion
    }
}
