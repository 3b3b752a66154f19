/*
 * Text style for a cell: size, bold, italics and colour. Numbers start at zero and flags at false.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class Font {
    val size: Int = 0
    val bold: Boolean = false
    val italics: Boolean = false
    val colour: String? = null
}
