package io.gallero.sdk.process

import android.net.Uri

import io.gallero.sdk.persistence.Page

import java.io.File
import java.io.IOException

/**
 * The output location is left to each implementation. A null result is allowed, so callers must
 * handle it as well as IOException.
 */
interface PDFRenderer {

    /**
     * Renders a PDF file from a list of input images with the specified size.
     *
     * @param imageFileUris The list of input images for the PDF file as URI of file.
     * @param pageSize The chosen page size for the PDF file.
     * @return A generated PDF file whose location was chosen by the current implementation of [PDFRenderer].
     *
     */
    @Throws(IOException::class)
    fun renderDocumentFromImages(imageFileUris: List<Uri>, pageSize: PDFPageSize): File?

    /**
     * Renders a PDF file from a list of [Page] objects.
     *
     * @param pages The list of input pages for the PDF file.
     * @param pageSize The chosen page size for the PDF file.
     * @return A generated PDF file whose location was chosen by the current implementation of [PDFRenderer].
     */
    @Throws(IOException::class)
    fun renderDocumentFromPages(pages: List<Page>, pageSize: PDFPageSize): File?
}
