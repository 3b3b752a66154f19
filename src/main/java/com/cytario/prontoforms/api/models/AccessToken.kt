/*
 * Holds an optional login URL and token, both defaulting to null.
 */
package com.cytario.prontoforms.api.models

class AccessToken {
    val loginUrl: String? = null
    val token: String? = null
}
