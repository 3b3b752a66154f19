/*
 * Groups team settings, nesting AllowedCounts for apiCalls and drs, an AppToApp, a PrimaryContact
 * and PttApplication entries.
 */
package com.cytario.prontoforms.api.models.accountdetails

class TeamsDetails {
    val apiCalls: AllowedCounts? = null
    val appToApp: AppToApp? = null
    val drs: AllowedCounts? = null
    val eptt: Array<PttApplication>? = null
    val id: String? = null
    val locale: String? = null
    val name: String? = null
    val organizationName: String? = null
    val primaryContact: PrimaryContact? = null
    val problemContactEmail: String? = null
    val state: String? = null
    val tier: String? = null
    val timeZone: String? = null
    /**
     * A string, not a number, so parse it before any arithmetic.
     */
    val trialDaysRemaining: String? = null
}
