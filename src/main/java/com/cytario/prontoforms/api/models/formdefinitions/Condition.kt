/*
 * Pairs a RulesContainer with its list of Actions. Either one may be null.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class Condition {
    val actions: List<Action>? = null
    val rulesContainer: RulesContainer? = null
}
