/*
 * One condition inside a RulesContainer; it may hold its own RulesContainer, so rules can nest
 * into a tree.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class Rule {
    var questionId: String? = null
        private set
    var operator: String? = null
        private set
    var value: QuestionValue? = null
        private set
    var type: String? = null
        private set
    var rulesContainer: RulesContainer? = null
        private set
}
