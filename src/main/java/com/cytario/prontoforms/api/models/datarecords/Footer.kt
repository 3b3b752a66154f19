/*
 * Footer of the current model, holding its question answers in a mutable list.
 */
package com.cytario.prontoforms.api.models.datarecords

class Footer(
    var questions: MutableList<QuestionAnswer> = mutableListOf()
)
