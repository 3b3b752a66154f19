/*
 * Stores a contact's name, email and phone number as nullable strings.
 */
package com.cytario.prontoforms.api.models.accountdetails

class PrimaryContact {
    val email: String? = null
    val name: String? = null
    val phoneNumber: String? = null
}
