/*
 * A section trigger holding a mutable list of conditions, empty by default.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class Trigger {
    val conditions: MutableList<Condition> = mutableListOf()
}
