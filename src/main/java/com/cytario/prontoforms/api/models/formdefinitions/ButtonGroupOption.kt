/*
 * An Option subclass that adds display text, a colour and a comments flag, which is off by
 * default.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class ButtonGroupOption : Option() {
    val display: String? = null
    val colour: String? = null
    val allowComments: Boolean = false
}
