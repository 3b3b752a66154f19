/*
 * Adds an optional start and end index to a MappingItem; both stay null unless filled, and nothing
 * checks one against the other.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class IndexMappingItem : MappingItem() {
    var startIndex: Int? = null
        private set
    var endIndex: Int? = null
        private set
}
