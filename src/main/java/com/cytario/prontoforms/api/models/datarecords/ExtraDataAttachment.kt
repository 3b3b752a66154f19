/*
 * File names and total time of an attachment; all three may be null.
 */
package com.cytario.prontoforms.api.models.datarecords

class ExtraDataAttachment(
    val filename: String? = null,
    val filenameOriginal: String? = null,
    val totalTime: Long? = null
)
