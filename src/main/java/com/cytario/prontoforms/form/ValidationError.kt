/*
 * Pairs an optional message with a category naming which kind of answer check failed.
 */
package com.cytario.prontoforms.form

class ValidationError(val message: String?, val type: ValidationErrorType) {
    enum class ValidationErrorType {
        INVALID_VALUE,
        INVALID_DATA_TYPE,
        INCOMPATIBLE_DATA_TYPE,
        EMPTY_LOOKUP_ANSWER,
        COMMENT_ERROR
    }
}
