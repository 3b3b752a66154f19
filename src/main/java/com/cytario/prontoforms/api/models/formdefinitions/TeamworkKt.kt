/*
 * Reports whether options holds the exact string name of TransferToAnyone.
 */
@file:JvmName("TeamworkKt")

package com.cytario.prontoforms.api.models.formdefinitions

fun Teamwork.canTransferToAnyone(): Boolean {
    return options.contains(Teamwork.Options.TransferToAnyone.name)
}
