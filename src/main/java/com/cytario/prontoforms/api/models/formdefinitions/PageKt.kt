/*
 * Scans a page's sections in list order, skips items whose section is null, and returns the first
 * question any section yields for the predicate, or null.
 */
@file:JvmName("PageKt")

package com.cytario.prontoforms.api.models.formdefinitions

fun Page.firstQuestionOrNull(predicate: (Question) -> Boolean): Question? {
    // mapNotNull builds the full list of sections before the search stops at the first match.
    return sections
        .mapNotNull { it.section }
        .firstNotNullOfOrNull { section ->
            section.firstQuestionOrNull(predicate)
        }
}
