/*
 * A MappingItem that adds a nullable groupNumber, used in RegexMappingGroup.mappings.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class RegexMappingItem : MappingItem() {
    var groupNumber: Int? = null
        private set
}
