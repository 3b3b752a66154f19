/*
 * Data settings for a question: value type, a regular expression with its error message, decimal
 * and numeric limits, range validation, a currency, a global id, a Mapping and dial, SMS and link
 * flags.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class DataConfiguration {
    val linkExternal: Boolean = false
    val type: String? = null
    val regularExpression: String? = null
    val regularExpressionErrorMessage: String? = null
    /**
     * precision and both decimal-place limits are Strings, while minValue and maxValue below are
     * Double.
     */
    val precision: String? = null
    val minDecimalPlaces: String? = null
    val maxDecimalPlaces: String? = null
    val maxValue: Double? = null
    val minValue: Double? = null
    val rangeValidation: String? = null
    val defaultCurrency: String? = null
    val globalId: String? = null
    val mapping: Mapping? = null
    val provideDialLink: Boolean = false
    val provideSmsLink: Boolean = false
    val provideLink: Boolean = false

    val effect: String? = null
}
