/*
 * Holds option names as plain strings; Options enum names are what TeamworkKt checks for.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class Teamwork(
    val options: List<String> = listOf()
) {
    enum class Options {
        TransferToAnyone,
        TransferToUser,
        AllowDecline
    }
}
