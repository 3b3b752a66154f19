/*
 * Legacy page holding its sections; a new page starts as viewed and not ignored.
 */
package com.cytario.prontoforms.api.models.datarecords

class LegacyPage {
    var pageId: String? = null
    var sections: MutableList<LegacySection> = mutableListOf()
    var viewed: Boolean = true
    var ignored: Boolean = false
}
