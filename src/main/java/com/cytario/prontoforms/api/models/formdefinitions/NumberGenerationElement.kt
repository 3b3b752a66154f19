/*
 * Four nullable strings describing one number-generation element; digitCount is a String, so any
 * numeric use needs a parse that can fail.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class NumberGenerationElement {
    var elementType: String? = null
        private set
    var questionId: String? = null
        private set
    var digitCount: String? = null
        private set
    var pattern: String? = null
        private set
}
