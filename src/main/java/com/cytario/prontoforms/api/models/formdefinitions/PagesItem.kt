/*
 * Pairs an identifier with an optional Page; FormModel's question search skips an item whose page
 * is null.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class PagesItem {
    var identifier: String? = null
        private set
    var page: Page? = null
        private set
}
