/*
 * Holds one question's answer in flat form: values, comment, error flag and message, read-only,
 * required and hidden flags, modification info and extra data; every field defaults to null except
 * error, which is false.
 */
package com.cytario.prontoforms.api.models.datarecords

class LegacyQuestionAnswer(
    val questionId: String? = null,
    var answers: List<*>? = null,
    var comment: String? = null,
    var error: Boolean = false,
    var errorMessage: String? = null,
    val questionDataType: String? = null,
    val readOnly: Boolean? = null,
    val required: Boolean? = null,
    val hidden: Boolean? = null,
    val lastModified: String? = null,
    val modifiedById: String? = null,
    val answersMetadata: List<com.cytario.prontoforms.api.models.datarecords.AnswerMetadata>? = null,
    var extraData: ExtraData? = null
)
