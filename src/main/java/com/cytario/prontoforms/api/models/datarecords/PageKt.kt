/*
 * Converts page lists between the legacy and current models, passing each page's sections to the
 * section converters.
 */
@file:JvmName("PageKt")

package com.cytario.prontoforms.api.models.datarecords

fun toLegacyPages(pages: List<Page>): List<LegacyPage> = pages.map { page ->
    LegacyPage().also {
        it.pageId = page.pageId
        it.sections = toLegacySections(page.sections ?: emptyList()).toMutableList()
        // Without view state, a page counts as viewed and not ignored.
        it.viewed = page.viewState?.viewed ?: true
        it.ignored = page.viewState?.ignored ?: false
    }
}

/**
 * Only the id, view state and sections carry over, so pageLabel stays null.
 */
fun toPages(pages: List<LegacyPage>): List<Page> = pages.map { page ->
    Page(
        pageId = page.pageId,
        viewState = Page.ViewState(
            ignored = page.ignored,
            viewed = page.viewed
        ),
        sections = toSections(page.sections)
    )
}
