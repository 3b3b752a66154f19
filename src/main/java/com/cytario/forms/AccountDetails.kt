/*
 * Holds team, user and contact account fields as mutable nullable properties that all default to
 * null. It derives two values from them: whether the user's role equals the admin role name
 * ignoring case, and a full name joined from the first and last names.
 */
package com.cytario.forms

import android.text.TextUtils
import com.cytario.prontoforms.api.models.accountdetails.PttApplication
import java.util.Date

/**
 * Compared case-insensitively, so "prontoadmin" also counts as admin.
 */
private const val USER_ROLE_ADMIN: String = "ProntoAdmin"

class AccountDetails(
    var lastUpdated: Date? = null,

    // Team
    var teamId: String? = null,
    var teamName: String? = null,
    var teamTier: String? = null,
    var teamState: String? = null,
    var teamEmail: String? = null,
    var teamAPICalls: String? = null,
    var teamDRs: String? = null,
    var teamTimeZone: String? = null,
    var teamLocale: String? = null,
    var appToAppCallbackAllowAll: Boolean? = null,
    var appToAppCallbackAllowList: Array<String>? = null,
    var teamPttApplications: Array<PttApplication>? = null,

    // User
    var userId: String? = null,
    var username: String? = null,
    var userRole: String? = null,
    var userVerified: Boolean? = null,
    var userDRs: String? = null,
    var userTimeZone: String? = null,
    var userEmail: String? = null,
    var userLocale: String? = null,
    var userFirstName: String? = null,
    var userLastName: String? = null,
    var userDisplayName: String? = null,

    // Contact
    var contactName: String? = null,
    var contactEmail: String? = null,
    var contactPhone: String? = null
) {

    fun isUserRoleAdmin(): Boolean {
        // A null role yields false through the elvis fallback.
        return userRole?.let {
            it.equals(USER_ROLE_ADMIN, true)
        } ?: false
    }

    val userFullName: String
        get() {
            val name = StringBuilder()
            // TextUtils.isEmpty treats null and "" alike, so missing parts are skipped.
            if (!TextUtils.isEmpty(userFirstName)) {
                name.append(userFirstName)
            }
            if (!TextUtils.isEmpty(userLastName)) {
                // The space goes in only after a first name; e.g. last name "Lee" alone gives
                // "Lee", both give "Ann Lee", neither gives "".
                if (name.isNotEmpty()) {
                    name.append(" ")
                }
                name.append(userLastName)
            }
            return name.toString()
        }
}
