/*
 * A display category with a label and border and background colours; like ValidationException,
 * equals and hashCode consider only identifier.
 */
package com.cytario.prontoforms.api.models.formdefinitions

import java.util.Objects

class ValidationExceptionCategory {
    var identifier: String? = null
        private set
    var label: String? = null
        private set
    var borderColor: String? = null
        private set
    var backgroundColor: String? = null
        private set

    override fun hashCode(): Int {
        return Objects.hash(identifier)
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            // Requires the exact same class; two categories whose identifiers are both null are
            // equal.
            other == null || ValidationExceptionCategory::class.java != other.javaClass -> false
            else -> (other as ValidationExceptionCategory).identifier == identifier
        }
    }
}
