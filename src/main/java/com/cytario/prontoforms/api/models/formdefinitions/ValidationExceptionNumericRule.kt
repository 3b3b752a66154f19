package com.cytario.prontoforms.api.models.formdefinitions

import java.util.Objects

/**
 * A numeric range rule; min and max are held as strings.
 */
class ValidationExceptionNumericRule : ValidationExceptionRule(TYPE) {
    var min: String? = null
        private set
    var max: String? = null
        private set
    var inclusive: Boolean? = null
        private set

    /**
     * Only min and max go into the hash, matching equals, so two rules differing only in inclusive
     * share a hash and compare equal.
     */
    override fun hashCode(): Int {
        return Objects.hash(
            min,
            max
        )
    }

    /**
     * Two rules with equal min and max strings are equal even if inclusive differs. The strings
     * are compared as text, so "1" and "1.0" are not equal.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other == null -> false
            ValidationExceptionNumericRule::class.java != other.javaClass -> false
            else ->
                // Consider all other fields within the rule to be
                // irrelevant at this comparison time.
                min == (other as ValidationExceptionNumericRule).min &&
                    max == other.max

        }
    }

    companion object {
        /**
         * Type name passed to the base rule.
         */
        const val TYPE = "Numeric"
    }
}
