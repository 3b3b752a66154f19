/*
 * Holds a list of option ids for a validation exception rule, with equality and hash based only on
 * that list.
 */
package com.cytario.prontoforms.api.models.formdefinitions

import java.util.Objects

class ValidationExceptionOptionRule : ValidationExceptionRule() {

    val optionIds: List<String> = emptyList()

    override fun hashCode(): Int {
        return Objects.hash(optionIds)
    }

    /**
     * Objects must have the exact same runtime class, and ids compare in order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val rule = other as ValidationExceptionOptionRule
        return optionIds == rule.optionIds
    }

    companion object {

        const val TYPE = "Option"
    }
}
