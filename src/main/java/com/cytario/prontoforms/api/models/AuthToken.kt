/*
 * Carries an auth token, username and expiry, with the expiry kept as raw text.
 */
package com.cytario.prontoforms.api.models

class AuthToken {
    val authToken: String? = null
    val expiryDate: String? = null
    val username: String? = null
}
