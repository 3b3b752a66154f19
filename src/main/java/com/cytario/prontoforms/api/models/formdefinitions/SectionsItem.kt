/*
 * Pairs a section identifier with its nullable Section.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class SectionsItem {
    var identifier: String? = null
        private set
    var section: Section? = null
        private set
}
