/*
 * Repeat entry: section id, children XPath, and a nested mapping group.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class XpathMappingRepeatItem {

    val sectionId: String? = null
    val childrenXpath: String? = null
    val mappingGroup: XpathMappingGroup? = null
}
