/*
 * Mapping subclass whose items carry start and end indexes; its mappings list starts empty and is
 * never null.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class IndexMapping : Mapping() {

    val mappings: List<IndexMappingItem> = emptyList()

    companion object {
        // Compile-time constant; nothing here sets the inherited inputData from it.
        const val INPUT_DATA = "Index"
    }
}
