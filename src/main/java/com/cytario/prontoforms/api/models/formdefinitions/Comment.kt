/*
 * Settings for a comment field: its control type, question text, required flag and CommentTrigger
 * list.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class Comment {
    val controlType: String? = null
    val questionText: String? = null
    val required: Boolean? = null
    val triggers: List<CommentTrigger> = emptyList()
}
