/*
 * A layout row; columns defaults to null rather than an empty list.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class Row {
    var columns: List<Column>? = null
        private set
}
