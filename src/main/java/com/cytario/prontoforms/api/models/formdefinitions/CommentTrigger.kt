/*
 * Ties a comment to an item by identifier. The type field holds one of the two constants below.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class CommentTrigger {
    val type: String? = null
    val identifier: String? = null

    companion object {
        const val TYPE_OPTION = "Option"
        const val TYPE_EXCEPTION = "Exception"
    }
}
