@file:JvmName("SectionKt")

package com.cytario.prontoforms.api.models.formdefinitions

/**
 * Searches in a fixed order: the section's own questions first, then the footer, then each page in
 * list order; the first match wins. Items whose question is null are skipped, and a null footer
 * just moves the search on to the pages.
 */
fun Section.firstQuestionOrNull(predicate: (Question) -> Boolean): Question? {
    return this
        .questions
        .mapNotNull { questionItem -> questionItem.question }
        .firstOrNull { predicate(it) }

        // Check footer questions if none matched the predicate
        ?: footer
            ?.firstQuestionOrNull(predicate)

        // Check pages questions if none matched the predicate
        ?: pages
            .mapNotNull { pagesItem -> pagesItem.page }
            .firstNotNullOfOrNull { it.firstQuestionOrNull(predicate) }
}
