// Stand-in for the scanner SDK UI's missing use case that deletes stored pages (their image files).
package io.gallero.sdk.ui.view.interactor

import io.gallero.sdk.persistence.Page
import io.reactivex.Completable
import javax.inject.Inject
import net.syvodor.snap.persistence.cleanup.Cleaner

class RemovePageUseCase @Inject constructor(private val cleaner: Cleaner) {

    fun removePage(page: Page): Completable = Completable.fromAction { cleaner.removePage(page) }

    fun removePages(pages: List<Page>): Completable = Completable.fromAction { pages.forEach { cleaner.removePage(it) } }
}
