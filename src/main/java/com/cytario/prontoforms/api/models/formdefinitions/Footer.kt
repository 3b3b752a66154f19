/*
 * Holds the footer's QuestionItem list, which may be null.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class Footer {
    val questions: List<QuestionItem>? = null
}
