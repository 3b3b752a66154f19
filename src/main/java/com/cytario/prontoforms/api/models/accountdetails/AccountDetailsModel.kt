/*
 * Pairs optional team details and user details into one account record.
 */
package com.cytario.prontoforms.api.models.accountdetails

class AccountDetailsModel {
    val team: TeamsDetails? = null
    val user: UserDetails? = null
}
