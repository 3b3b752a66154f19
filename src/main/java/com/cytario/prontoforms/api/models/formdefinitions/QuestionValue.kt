/*
 * Referenced by Rule.value; holds a question id, a source and data, each nullable.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class QuestionValue {
    var questionId: String? = null
        private set
    var source: String? = null
        private set
    var data: String? = null
        private set
}
