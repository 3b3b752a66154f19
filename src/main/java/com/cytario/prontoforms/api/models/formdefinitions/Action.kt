/*
 * One entry in a Condition's action list, with a type, a value and page, question or section ids.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class Action {
    val pageId: String? = null
    val questionId: String? = null
    val sectionId: String? = null
    val type: String? = null
    val value: QuestionValue? = null
}
