/*
 * References another question by questionId together with a String emptyQuestionValue; both start
 * null.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class QuestionDateReference {
    var questionId: String? = null
        private set
    var emptyQuestionValue: String? = null
        private set
}
