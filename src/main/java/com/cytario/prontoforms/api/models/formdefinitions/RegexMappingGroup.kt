/*
 * Pairs one regex with RegexMappingItems, each carrying a groupNumber.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class RegexMappingGroup {
    var regex: String? = null
        private set
    val mappings: List<RegexMappingItem> = listOf()
}
