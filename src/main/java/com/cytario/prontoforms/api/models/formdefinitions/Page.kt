/*
 * A page with identifier, name, label and alwaysSubmit, plus sections that
 * Page.firstQuestionOrNull searches in order.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class Page {
    var identifier: String? = null
        private set
    var name: String? = null
        private set
    var label: String? = null
        private set
    var alwaysSubmit: Boolean? = null
        private set
    /**
     * Unlike the other properties, this list is mutable by any holder, and its order decides which
     * question a search finds first.
     */
    val sections: MutableList<SectionsItem> = arrayListOf()
}
