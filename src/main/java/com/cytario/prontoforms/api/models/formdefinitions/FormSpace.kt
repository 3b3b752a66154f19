/*
 * Identifier and name referenced by FormModel.formSpace; both start null and cannot be set from
 * outside.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class FormSpace {
    var identifier: String? = null
        private set
    var name: String? = null
        private set
}
