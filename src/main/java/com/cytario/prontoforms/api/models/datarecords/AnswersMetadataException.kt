/*
 * Mutable exception details: type, question exception id, rule index, min and max bounds, and an
 * inclusive flag.
 */
package com.cytario.prontoforms.api.models.datarecords

class AnswersMetadataException(
    var type: String? = null,
    var questionExceptionId: String? = null,
    var min: Double? = null,
    var max: Double? = null,
    var inclusive: Boolean? = null,
    var ruleIndex: Int? = null,
)
