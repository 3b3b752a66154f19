/*
 * Mutable per-answer metadata holding display text, selection index and flags, an optional
 * exception and row cells.
 */
package com.cytario.prontoforms.api.models.datarecords

class AnswerMetadata(
    var exception: AnswersMetadataException? = null,
    var display: String? = null,
    var selectDataType: String? = null,
    var optionIndex: Int? = null,
    var otherOption: Boolean? = null,
    var row: List<AnswersMetadataRowCell>? = null,
)
