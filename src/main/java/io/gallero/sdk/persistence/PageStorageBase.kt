/*
 * Resolves each per-page image path as pagesDirectory/pageId/fileName for a PageStorage
 * implementation. Each getter pairs an ImageType file name with getFileName, which may add the
 * configured format extension. No file is created or checked here. getStoredPages returns the
 * entry names directly under the pages directory as page ids.
 */
package io.gallero.sdk.persistence

import io.gallero.sdk.process.ImageFilterType
import java.io.File
import org.apache.commons.io.FileUtils

abstract class PageStorageBase internal constructor(private val pageStorageSettings: PageStorageSettings) :
    PageStorage {

    /**
     * Reads pagesDirectory on every access instead of caching it, so later calls pick up a changed
     * directory.
     */
    private val pagesDir: File
        get() = pagesDirectory

    override fun getPageDir(pageId: String): File = FileUtils.getFile(pagesDir, pageId)

    override fun getOriginalImage(pageId: String): File {
        return FileUtils.getFile(
            pagesDir,
            pageId,
            getFileName(ImageType.ORIGINAL_IMAGE.fileName)
        )
    }

    override fun getOriginalImagePreview(pageId: String): File {
        return FileUtils.getFile(
            pagesDir,
            pageId,
            getFileName(ImageType.ORIGINAL_IMAGE_PREVIEW.fileName)
        )
    }

    override fun getDocumentImage(pageId: String): File {
        return FileUtils.getFile(
            pagesDir,
            pageId,
            getFileName(ImageType.DOCUMENT_IMAGE.fileName)
        )
    }

    override fun getDocumentImagePreview(pageId: String): File {
        return FileUtils.getFile(
            pagesDir,
            pageId,
            getFileName(ImageType.DOCUMENT_IMAGE_PREVIEW.fileName)
        )
    }

    /**
     * Gives each filter its own file: the filter name follows the preview base name, then the
     * extension, so base P, filter F and extension E give P + F + E.
     */
    override fun getFilteredImagePreview(pageId: String, filterType: ImageFilterType): File {
        return FileUtils.getFile(
            pagesDir,
            pageId,
            getFileName(ImageType.FILTERED_PREVIEW.fileName + filterType.filterName)
        )
    }

    override fun getUnfilteredDocumentImage(pageId: String): File {
        return FileUtils.getFile(
            pagesDir,
            pageId,
            getFileName(ImageType.UNFILTERED_DOCUMENT_IMAGE.fileName)
        )
    }

    override fun getUnfilteredDocumentImagePreview(pageId: String): File {
        return FileUtils.getFile(
            pagesDir,
            pageId,
            getFileName(ImageType.UNFILTERED_DOCUMENT_IMAGE_PREVIEW.fileName)
        )
    }

    override fun getStoredPages(): List<String> {
        return pagesDir.list().asList()
    }

    /**
     * With addImageFileFormatExtension off the name stays bare, so files written under one setting
     * are not found under the other.
     */
    private fun getFileName(imageTypeName: String): String {
        return if (pageStorageSettings.addImageFileFormatExtension) {
            imageTypeName + pageStorageSettings.imageFormat.formatExtension
        } else {
            imageTypeName
        }
    }

}
