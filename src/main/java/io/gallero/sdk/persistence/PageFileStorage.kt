/*
 * Maps page ids and image kinds to files and URIs, and writes, regenerates and deletes those
 * files. Path lookup is delegated to pageStorage, which places each image inside a per-page
 * directory. Page creation, image saving and preview creation are delegated to
 * pageStorageProcessor. A page is created by add, which returns its id, and every later call
 * addresses the page by that id. Deletion removes whole page directories, except
 * removeFilteredPreviewImages, which drops only the per-filter preview files.
 */
package io.gallero.sdk.persistence

import android.graphics.Bitmap
import android.net.Uri
import io.gallero.sdk.process.ImageFilterType
import java.io.File
import javax.inject.Inject

/**
 * Holds no state beyond the two injected collaborators.
 */
class PageFileStorage @Inject internal constructor(private val pageStorageProcessor: PageStorageProcessor,
                                                   private val pageStorage: PageStorage) {

    /**
     * Builds a file URI for the full-size image of the given kind; Uri.fromFile does not check
     * existence, so an unknown id still yields a URI to a missing file.
     */
    fun getImageURI(pageId: String, type: PageFileType): Uri = when (type) {
        PageFileType.ORIGINAL -> Uri.fromFile(pageStorage.getOriginalImage(pageId))
        PageFileType.DOCUMENT -> Uri.fromFile(pageStorage.getDocumentImage(pageId))
        PageFileType.UNFILTERED_DOCUMENT -> Uri.fromFile(pageStorage.getUnfilteredDocumentImage(pageId))
    }

    /**
     * Preview counterpart of getImageURI, with the same lack of existence checks.
     */
    fun getPreviewImageURI(pageId: String, type: PageFileType): Uri = when (type) {
        PageFileType.ORIGINAL -> Uri.fromFile(pageStorage.getOriginalImagePreview(pageId))
        PageFileType.DOCUMENT -> Uri.fromFile(pageStorage.getDocumentImagePreview(pageId))
        PageFileType.UNFILTERED_DOCUMENT -> Uri.fromFile(pageStorage.getUnfilteredDocumentImagePreview(pageId))
    }

    fun getFilteredPreviewImageURI(pageId: String, filter: ImageFilterType): Uri =
        Uri.fromFile(pageStorage.getFilteredImagePreview(pageId, filter))

    /**
     * Visits every ImageFilterType and deletes that filter's preview if it exists. Missing files
     * are skipped, and the page's other images are left in place.
     */
    fun removeFilteredPreviewImages(pageId: String) {
        ImageFilterType.values().forEach { imageFilterType ->
            val file = pageStorage.getFilteredImagePreview(pageId, imageFilterType)
            if (file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * Creates a page with the default processor configuration and returns the id taken from the
     * createPage result.
     */
    fun add(image: ByteArray): String {
        return add(image, PageStorageProcessor.Configuration.DEFAULT())
    }

    fun add(image: Bitmap): String {
        return add(image, PageStorageProcessor.Configuration.DEFAULT())
    }

    /**
     * Internal overloads take an explicit configuration; the public add overloads above call these
     * with the default one.
     */
    internal fun add(image: ByteArray, configuration: PageStorageProcessor.Configuration): String {
        return pageStorageProcessor.createPage(image, configuration).pageId
    }

    internal fun add(image: Bitmap, configuration: PageStorageProcessor.Configuration): String {
        return pageStorageProcessor.createPage(image, configuration).pageId
    }

    /**
     * Overwrites the chosen full image of an existing page, then regenerates the matching preview
     * from the same input, so image and preview stay in step. The value is saveBitmapTo's result,
     * because also returns its receiver. Filtered previews are not touched and keep the old
     * content until removeFilteredPreviewImages or a filtered-preview setter replaces them.
     */
    fun setImageForId(image: ByteArray, existingPageId: String, type: PageFileType) = when (type) {
        PageFileType.ORIGINAL -> pageStorageProcessor.saveBitmapTo(
            pageStorage.getOriginalImage(existingPageId),
            image
        ).also { pageStorageProcessor.createPreviewTo(pageStorage.getOriginalImagePreview(existingPageId), image) }
        PageFileType.DOCUMENT -> pageStorageProcessor.saveBitmapTo(
            pageStorage.getDocumentImage(existingPageId),
            image
        ).also { pageStorageProcessor.createPreviewTo(pageStorage.getDocumentImagePreview(existingPageId), image) }
        PageFileType.UNFILTERED_DOCUMENT -> pageStorageProcessor.saveBitmapTo(
            pageStorage.getUnfilteredDocumentImage(existingPageId),
            image
        ).also {
            pageStorageProcessor.createPreviewTo(
                pageStorage.getUnfilteredDocumentImagePreview(existingPageId),
                image
            )
        }
    }

    /**
     * Bitmap counterpart of the overload above, with the same save-then-preview order.
     */
    fun setImageForId(image: Bitmap, existingPageId: String, type: PageFileType) = when (type) {
        PageFileType.ORIGINAL -> pageStorageProcessor.saveBitmapTo(
            pageStorage.getOriginalImage(existingPageId),
            image
        ).also { pageStorageProcessor.createPreviewTo(pageStorage.getOriginalImagePreview(existingPageId), image) }
        PageFileType.DOCUMENT -> pageStorageProcessor.saveBitmapTo(
            pageStorage.getDocumentImage(existingPageId),
            image
        ).also { pageStorageProcessor.createPreviewTo(pageStorage.getDocumentImagePreview(existingPageId), image) }
        PageFileType.UNFILTERED_DOCUMENT -> pageStorageProcessor.saveBitmapTo(
            pageStorage.getUnfilteredDocumentImage(existingPageId),
            image
        ).also {
            pageStorageProcessor.createPreviewTo(
                pageStorage.getUnfilteredDocumentImagePreview(existingPageId),
                image
            )
        }
    }

    /**
     * Writes the given data straight to the filter's preview path without passing it through
     * createPreviewTo.
     */
    fun setFilteredPreviewForId(filteredPreview: ByteArray, existingPageId: String, filter: ImageFilterType) =
        pageStorageProcessor.saveBitmapTo(
            pageStorage.getFilteredImagePreview(existingPageId, filter),
            filteredPreview
        )

    fun setFilteredPreviewForId(filteredPreview: Bitmap, existingPageId: String, filter: ImageFilterType) =
        pageStorageProcessor.saveBitmapTo(
            pageStorage.getFilteredImagePreview(existingPageId, filter),
            filteredPreview
        )

    /**
     * Passes a full filtered image through createPreviewTo, which writes the filter's preview
     * file, and returns the Bitmap that call yields.
     */
    fun generateAndSetFilteredPreviewForId(
        filteredImage: ByteArray,
        existingPageId: String,
        filter: ImageFilterType
    ): Bitmap =
        pageStorageProcessor.createPreviewTo(
            pageStorage.getFilteredImagePreview(existingPageId, filter),
            filteredImage
        )

    fun generateAndSetFilteredPreviewForId(
        filteredImage: Bitmap,
        existingPageId: String,
        filter: ImageFilterType
    ): Bitmap = pageStorageProcessor.createPreviewTo(
        pageStorage.getFilteredImagePreview(existingPageId, filter),
        filteredImage
    )

    /**
     * Removes the page from PageFileStorage.
     *
     * @param pageId Id of the page to be removed.
     * @return True if page has been removed successfully.
     */
    fun remove(pageId: String): Boolean = pageStorage.getPageDir(pageId).deleteRecursively()

    /**
     * Deletes the whole pages directory and every page in it; returns true only if
     * deleteRecursively reports success.
     */
    fun removeAll(): Boolean = pageStorage.pagesDirectory.deleteRecursively()

    fun getStoredPages(): List<String> {
        return pageStorage.getStoredPages()
    }

    /**
     * Keeps only the listed ids and deletes every other entry under the pages directory. For
     * example, with pageIds [a] and entries a and b, only b is deleted. Names are compared
     * exactly, and an id with no entry on disk has no effect.
     */
    fun removeAllExcept(pageIds: List<String>) {
        val list = mutableListOf<File>().apply {
            pageStorage.pagesDirectory.listFiles().forEach {
                if (!pageIds.contains(it.name)) {
                    add(it)
                }
            }
        }
        // Page entries are directories holding the image files
        list.forEach { it.deleteRecursively() }
    }

    /**
     * Used to identify stored images:
     * @property ORIGINAL - image as it was taken by Camera.
     * @property DOCUMENT - image with applied perspective crop and color filtering.
     * @property UNFILTERED_DOCUMENT - cropped image.
     */
    enum class PageFileType {
        ORIGINAL,
        DOCUMENT,
        UNFILTERED_DOCUMENT
    }

}
