/*
 * A parameter pairing a nullable name with a nullable drel string.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class ResponseParameter {
    var name: String? = null
        private set
    var drel: String? = null
        private set
}
