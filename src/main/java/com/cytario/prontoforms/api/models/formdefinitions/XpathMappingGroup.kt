/*
 * Groups plain XPath mappings with repeat entries; both lists default empty.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class XpathMappingGroup {

    val mappings: List<XpathMappingItem> = emptyList()
    val repeats: List<XpathMappingRepeatItem> = emptyList()
}
