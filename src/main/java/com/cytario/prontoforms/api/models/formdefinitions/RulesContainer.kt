/*
 * Groups Rules under a join string; rules starts as an empty list.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class RulesContainer {
    var join: String? = null
        private set
    val rules: List<Rule> = mutableListOf()
}
