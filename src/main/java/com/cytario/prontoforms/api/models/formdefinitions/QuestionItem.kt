/*
 * Holds one question entry of a form definition: an identifier, the nested Question, column layout
 * flags and an optional template question id.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class QuestionItem {
    var identifier: String? = null
        private set
    var question: Question? = null
        private set
    var columnBreak: Boolean? = null
        private set
    /**
     * Non-null, so an absent value reads as 0.
     */
    var columnCount: Int = 0
        private set
    var fillWhiteSpace: Boolean? = null
        private set
    // An optional reference to a template Question identifier.
    var templateQuestionId: String? = null
        private set
}
