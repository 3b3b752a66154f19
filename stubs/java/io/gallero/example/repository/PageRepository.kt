// Stand-in for the scanner SDK example's missing page repository: remembers the pages scanned
// since the last clear, so their image files can be deleted once the form is saved.
package io.gallero.example.repository

import android.content.Context
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.persistence.Page

object PageRepository {

    private val pageIds = LinkedHashSet<String>()

    @Synchronized
    fun savePage(page: Page) {
        pageIds.add(page.pageId)
    }

    /** Deletes the stored images of the remembered pages; does not touch the SDK when there are none. */
    @JvmStatic
    @Synchronized
    fun clearPages(context: Context) {
        if (pageIds.isEmpty()) return
        val storage = GalleroSDK(context).pageFileStorage()
        pageIds.forEach { storage.remove(it) }
        pageIds.clear()
    }
}
