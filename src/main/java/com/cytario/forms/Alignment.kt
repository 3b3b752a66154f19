/*
 * Maps alignment names to LEFT, RIGHT or CENTER, comparing text without regard to case.
 */
package com.cytario.forms

enum class Alignment(val value: String) {
    LEFT("Left"), RIGHT("Right"), CENTER("Center");

    fun isType(type: String?): Boolean {
        return value.equals(type, true)
    }

    companion object {
        fun fromValue(value: String): Alignment {
            for (type in values()) {
                if (type.isType(value)) {
                    return type
                }
            }
            // Reached when no constant matches, e.g. "Top", whereas "center" returns CENTER.
            throw IllegalArgumentException("Unknown alignment: $value")
        }
    }
}
