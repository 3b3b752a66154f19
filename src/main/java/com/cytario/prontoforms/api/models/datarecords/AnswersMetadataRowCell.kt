/*
 * One header and value pair; both must be passed, though either may be null.
 */
package com.cytario.prontoforms.api.models.datarecords

class AnswersMetadataRowCell(
    val header: String?,
    val value: String?)
