/*
 * Holds the ResponseParameter list for one AppToApp outcome, which is empty by default.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class AppToAppCallback {
    val responseParameters: List<ResponseParameter> = emptyList()
}
