/*
 * Describes one entry by bundle id, key and name, all nullable.
 */
package com.cytario.prontoforms.api.models.accountdetails

class PttApplication {
    val bundleId: String? = null
    val key: String? = null
    val name: String? = null
}
