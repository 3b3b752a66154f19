/*
 * One element of a concatenation, made of an element type, literal text, a question id and default
 * text.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class ConcatenationElement {
    val elementType: String? = null
    val text: String? = null
    val questionId: String? = null
    val defaultText: String? = null
}
