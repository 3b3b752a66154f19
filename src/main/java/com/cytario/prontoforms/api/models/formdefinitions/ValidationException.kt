/*
 * Describes a validation exception with an id, text and rules, whose equality and hash depend on
 * identifier alone.
 */
package com.cytario.prontoforms.api.models.formdefinitions

import java.util.Objects

/**
 * Hashcode and equals implemented to return true if
 * identifiers are same.
 */
class ValidationException {
    var identifier: String? = null
        private set
    var exceptionId: String? = null
        private set
    var exceptionText: String? = null
        private set
    val rules: List<ValidationExceptionRule> = listOf()

    override fun hashCode(): Int {
        return Objects.hash(identifier)
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            // Requires the exact same class, so a subclass instance never equals this one; two
            // instances with null identifiers compare equal.
            other == null || ValidationException::class.java != other.javaClass -> false
            else -> (other as ValidationException).identifier == identifier
        }
    }
}
