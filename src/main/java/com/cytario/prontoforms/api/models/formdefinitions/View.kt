/*
 * Describes a view: identifier, name, global page and replaceable pages list.
 */
package com.cytario.prontoforms.api.models.formdefinitions

import java.util.ArrayList

class View {

    val identifier: String? = null
    val name: String? = null
    val globalPage: String? = null

    var pages: List<PagesItem> = ArrayList()
}
