/*
 * Searches a FormModel's questions by control type, going from the first view to its pages, then
 * through Page.firstQuestionOrNull into sections, and returns the first match or whether one
 * exists.
 */
@file:JvmName("FormModelKt")

package com.cytario.prontoforms.api.models.formdefinitions

import com.cytario.forms.QuestionType

fun FormModel.firstUnsupportedInMemoryQuestion(): Question? {
    return firstQuestionOrNull { question ->
        question.controlConfiguration?.let { QuestionType.AUDIOCONTROL.isType(it.type) } ?: false
    }
}

fun FormModel.containsGeoQuestion(): Boolean {
    // A question matches when its type is geo related, or when it is a sketchpad whose allowMap is
    // exactly true; a missing configuration or null allowMap means no match.
    return firstQuestionOrNull { question ->
        val controlConfiguration = question.controlConfiguration ?: return@firstQuestionOrNull false
        QuestionType.isGeoRelated(controlConfiguration.type) ||
            (QuestionType.SKETCHPAD.isType(controlConfiguration.type) &&
                controlConfiguration.allowMap == true)
    } != null
}

private fun FormModel.firstQuestionOrNull(predicate: (Question) -> Boolean): Question? {
    // Empty views or pages that are all null give null; otherwise pages are tried in order and the
    // first match wins.
    return views.firstOrNull()
        ?.pages
        ?.mapNotNull { it.page }
        ?.firstNotNullOfOrNull { page ->
            page.firstQuestionOrNull(predicate)
        }
}
