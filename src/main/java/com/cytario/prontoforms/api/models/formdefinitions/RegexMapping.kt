/*
 * A Mapping whose groups each pair a regex with mapping items.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class RegexMapping : Mapping() {
    val groups: List<RegexMappingGroup> = listOf()

    companion object {
        const val INPUT_DATA = "Regex"
    }
}
