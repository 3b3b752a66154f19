/*
 * Mapping holding an XSLT string and a root group of XPath mappings.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class XpathMapping : Mapping() {

    val xslt: String? = null
    val mappingGroup: XpathMappingGroup? = null

    companion object {

        const val INPUT_DATA = "XmlXpath"
    }
}
