/*
 * MappingItem that adds an XPath string, null by default.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class XpathMappingItem : MappingItem() {

    val xpath: String? = null
}
