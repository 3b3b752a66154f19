/*
 * Same shape as QuestionDateReference, except that emptyQuestionValue is a nullable Long instead
 * of a String.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class QuestionDurationReference {
    var questionId: String? = null
        private set
    var emptyQuestionValue: Long? = null
        private set
}
