/*
 * Holds a callback allow-all flag and an array of allowed entries, both nullable.
 */
package com.cytario.prontoforms.api.models.accountdetails

class AppToApp(
    val callbackAllowAll: Boolean? = null,
    val callbackAllowList: Array<String>? = null,
)
