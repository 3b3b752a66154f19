/*
 * Display settings: a type string, header and row colour strings and an optional column list, all
 * null by default and read-only from outside.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class Layout {
    var type: String? = null
        private set
    var headerBackgroundColour: String? = null
        private set
    var headerFontColour: String? = null
        private set
    var rowColour: String? = null
        private set
    var rowAlternateColour: String? = null
        private set
    var columns: List<Column>? = null
        private set

    companion object {
        /**
         * The class never compares type against this value itself, so callers have to make that
         * check.
         */
        const val LAYOUT_TYPE_TABLE = "Table"
    }
}
