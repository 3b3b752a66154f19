/*
 * Abstract base with a nullable value and identifier; initialValue is a non-null Boolean that
 * defaults to false, unlike the nullable flags elsewhere.
 */
package com.cytario.prontoforms.api.models.formdefinitions

abstract class Option {
    var value: String? = null
        private set
    var identifier: String? = null
        private set
    var initialValue = false
        private set
}
