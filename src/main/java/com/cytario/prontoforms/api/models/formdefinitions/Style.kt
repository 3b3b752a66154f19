/*
 * Section display flags; each defaults to false rather than null, unlike most fields.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class Style {
    var collapsible: Boolean = false
        private set
    var startCollapsed: Boolean = false
        private set
    var hasBottomBorder: Boolean = false
        private set
}
