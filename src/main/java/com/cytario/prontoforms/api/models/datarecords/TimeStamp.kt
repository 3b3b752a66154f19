/*
 * An immutable pair of a time string and a zone string.
 */
package com.cytario.prontoforms.api.models.datarecords

data class TimeStamp (
    val time: String? = null,
    val zone: String? = null
)
