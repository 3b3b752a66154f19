/*
 * An Option that also carries a nullable pageToJumpTo and is Serializable.
 */
package com.cytario.prontoforms.api.models.formdefinitions

import java.io.Serializable

class SelectOption : Option(), Serializable {
    var pageToJumpTo: String? = null
        private set
}
