/*
 * Legacy footer holding its answers in a mutable list, empty by default.
 */
package com.cytario.prontoforms.api.models.datarecords

class LegacyFooter(
    val answers: MutableList<LegacyQuestionAnswer> = mutableListOf()
)
