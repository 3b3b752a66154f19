/*
 * Builds a PDF file from either picked image Uris or stored pages. Each input becomes a page with
 * the requested page size, and all pages are wrapped in one draft named with a random UUID. Only
 * the first document extracted from that draft goes to the document processor. Both methods clean
 * up the same way: on any throwable the cleaner runs before it is rethrown; on success the
 * document thumbnail is also removed and the PDF file is returned; a null result only triggers
 * cleanup and yields null.
 */
package io.gallero.sdk.process

import android.content.Context
import android.net.Uri

import io.gallero.sdk.persistence.PageFileStorage

import java.io.File
import java.io.IOException
import java.util.UUID

import javax.inject.Inject

import net.syvodor.snap.entity.SnappingDraft
import net.syvodor.snap.persistence.PageFactory
import net.syvodor.snap.persistence.cleanup.Cleaner
import net.syvodor.snap.process.DocumentProcessor
import net.syvodor.snap.process.draft.DocumentDraftExtractor
import net.syvodor.snap.util.FileChooserUtils

class GalleroPDFRenderer @Inject constructor(
        private val context: Context,
        private val documentDraftExtractor: DocumentDraftExtractor,
        private val pageFactory: PageFactory,
        private val documentProcessor: DocumentProcessor,
        private val pageFileStorage: PageFileStorage,
        private val cleaner: Cleaner) : PDFRenderer {

    @Throws(IOException::class)
    override fun renderDocumentFromImages(imageFileUris: List<Uri>, pageSize: PDFPageSize): File? {
        val result = try {
            // Each Uri is resolved to a filesystem path through FileChooserUtils before the page
            // is built from that file.
            imageFileUris
                    .map { pageFactory.buildPage(File(FileChooserUtils.getPath(context, it))) }
                    .map { it.setPageSize(pageSize); return@map it }
                    .toTypedArray()
                    .let { SnappingDraft(*it) }
                    .also { it.documentName = UUID.randomUUID().toString() }
                    .let { documentDraftExtractor.extract(it)[0] }
                    .let { documentProcessor.processDocument(it) }
        } catch (e: Throwable) {
            // Throwable is caught so intermediate files are cleaned even on errors, then rethrown
            // unchanged to the caller.
            cleaner.cleanUp()
            throw e
        }
        return if (result != null) {
            // Only the PDF file is handed back, so the document's thumbnail is removed along with
            // the other temporary data.
            cleaner.cleanUpDocumentThumbnail(result.document)
            cleaner.cleanUp()
            result.documentFile
        } else {
            cleaner.cleanUp()
            null
        }
    }

    @Throws(IOException::class)
    override fun renderDocumentFromPages(pages: List<io.gallero.sdk.persistence.Page>, pageSize: PDFPageSize): File? {
        val result = try {
            pages
                    .map {
                        // The page keeps the stored pageId and is built from its filtered DOCUMENT
                        // image, not the original.
                        val page = pageFactory.buildPage(it.pageId, File(pageFileStorage.getImageURI(it.pageId, PageFileStorage.PageFileType.DOCUMENT).path))
                        page.setPageSize(pageSize)
                        // Marking the page processed keeps the document processor from applying the
                        // optimization and polygon that are copied in below a second time.
                        page.isProcessed = true
                        // The stored filter is carried over as the optimization type so the
                        // processed document records it.
                        page.optimizationType = ImageFilterType.convertFilterTypeToOptimizationType(it.filter)
                        page.polygon = it.polygon
                        return@map page
                    }
                    .toTypedArray()
                    .let { SnappingDraft(*it) }
                    .also { it.documentName = UUID.randomUUID().toString() }
                    .let { documentDraftExtractor.extract(it)[0] }
                    .let { documentProcessor.processDocument(it) }
        } catch (e: Throwable) {
            cleaner.cleanUp()
            throw e
        }
        return if (result != null) {
            cleaner.cleanUpDocumentThumbnail(result.document)
            cleaner.cleanUp()
            result.documentFile
        } else {
            cleaner.cleanUp()
            null
        }
    }

}
