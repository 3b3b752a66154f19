/*
 * Lists a user's profile fields as nullable strings, including accountVerified, which is text
 * rather than a Boolean.
 */
package com.cytario.prontoforms.api.models.accountdetails

class UserDetails {
    val accountVerified: String? = null
    val displayName: String? = null
    val drs: String? = null
    val email: String? = null
    val firstName: String? = null
    val id: String? = null
    val lastName: String? = null
    val locale: String? = null
    val role: String? = null
    val timeZone: String? = null
    val username: String? = null
}
