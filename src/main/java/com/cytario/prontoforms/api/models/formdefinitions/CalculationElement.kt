/*
 * One element of ControlConfiguration's calculationElements list, made of an element type, a
 * question id, a constant, an operation, a unary-minus flag and a string for the empty-question
 * case.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class CalculationElement {
    val elementType: String? = null
    val questionId: String? = null
    val emptyQuestionValue: String? = null
    val unaryMinus: Boolean? = null
    val operation: String? = null
    val constant: String? = null
}
