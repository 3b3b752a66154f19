/*
 * Tracks allowed, used and remaining counts, stored as nullable strings, not numbers.
 */
package com.cytario.prontoforms.api.models.accountdetails

class AllowedCounts {
    val allowed: String? = null
    val remaining: String? = null
    val used: String? = null
}
