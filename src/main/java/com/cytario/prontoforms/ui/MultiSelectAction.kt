package com.cytario.prontoforms.ui

/**
 * Used so we can track multi select actions irrespective of where they happen.
 */
interface MultiSelectAction {
    /**
     * Positions are list indexes within whichever view reports the action.
     */
    fun isItemSelected(position: Int): Boolean
    fun toggleItemSelection(position: Int)
}
