package io.gallero.sdk.process

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.provider.MediaStore

import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageFileStorage.PageFileType.DOCUMENT
import io.gallero.sdk.persistence.PageFileStorage.PageFileType.ORIGINAL
import io.gallero.sdk.persistence.PageFileStorage.PageFileType.UNFILTERED_DOCUMENT
import io.gallero.sdk.persistence.PolygonHelper

import java.io.File
import java.io.IOException

import javax.inject.Inject

import net.syvodor.snap.lib.detector.ContourDetector
import net.syvodor.snap.util.bitmap.BitmapUtils

/**
 * Every operation reads from the page's stored image files and writes results back through
 * pageFileStorage; the Page argument is never mutated, and callers get an updated copy instead.
 */
class PageProcessor @Inject constructor(private var context: Context, private val pageFileStorage: PageFileStorage) {

    /**
     * Applies filter to the unfiltered document image of a page
     * Overwrites the current document image
     * @return page with the new filter.
     */
    @Throws(IOException::class)
    fun applyFilter(page: Page, filter: ImageFilterType): Page {
        val originalFileUri = pageFileStorage.getImageURI(page.pageId, UNFILTERED_DOCUMENT)
        val originalFile = File(originalFileUri.path)
        if (!originalFile.exists()) {
            throw IOException("Unfiltered document image does not exists for this page.")
        }
        val bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, originalFileUri)
        // Passing an empty polygon applies only the filter, with no crop; the unfiltered document
        // image is already cropped, so this keeps the existing crop.
        val filteredBitmap = ContourDetector().processImageF(bitmap, emptyList(), filter.code)
        pageFileStorage.setImageForId(filteredBitmap, page.pageId, DOCUMENT)
        return page.copy(filter = filter)
    }

    /**
     * Applies filter to the unfiltered document image of a page
     * And returns the preview image of the filtered document image.
     * @return preview bitmap.
     */
    @Throws(IOException::class)
    fun generateFilteredPreview(page: Page, filter: ImageFilterType): Bitmap {
        val originalFileUri = pageFileStorage.getImageURI(page.pageId, UNFILTERED_DOCUMENT)
        val originalFile = File(originalFileUri.path)
        if (!originalFile.exists()) {
            throw IOException("Unfiltered document image does not exists for this page.")
        }
        val bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, originalFileUri)
        // The filtered bitmap is only turned into a preview here; the stored DOCUMENT image is
        // left untouched.
        val filteredBitmap = ContourDetector().processImageAndRelease(bitmap, emptyList(), filter.code)
        return pageFileStorage.generateAndSetFilteredPreviewForId(filteredBitmap, page.pageId, filter)
    }

    /**
     * Detects document polygon, preprocesses image based on the new polygon and applies filter
     * Overwrites previous document images.
     *
     * @return a page with detected polygon and the corresponding polygon result.
     */
    @Throws(IOException::class)
    fun detectDocument(page: Page): Page {
        val originalFileUri = pageFileStorage.getImageURI(page.pageId, ORIGINAL)
        val originalFile = File(originalFileUri.path)
        if (!originalFile.exists()) {
            throw IOException("Original image does not exists for this page.")
        }
        val bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, originalFileUri)
        val contourDetector = ContourDetector()
        val detectionResult = contourDetector.detect(bitmap)

        // First, generate the document image with the page's filter applied:
        var newDocumentImage = contourDetector.processImageF(bitmap, contourDetector.polygonF, page.filter.code)
        // Int.MAX_VALUE in either dimension means no size limit, and scaling is skipped; both
        // dimensions must be bounded for the scale to run.
        if (page.documentImageSizeLimit.height != Int.MAX_VALUE && page.documentImageSizeLimit.width != Int.MAX_VALUE) {
            newDocumentImage = BitmapUtils.scaleIfNeeded(newDocumentImage, page.documentImageSizeLimit.width, page.documentImageSizeLimit.height)
        }

        // Then, generate the unfiltered version of the document:
        val newDocumentImageUnfiltered = if (page.filter != ImageFilterType.NONE) {
            // This unfiltered image is scaled to the same size limit as the DOCUMENT image.
            scaleBitmapIfNeeded(contourDetector.processImageF(bitmap, contourDetector.polygonF, ImageFilterType.NONE.code), page.documentImageSizeLimit)
        } else {
            newDocumentImage
        }

        pageFileStorage.setImageForId(newDocumentImage, page.pageId, DOCUMENT)
        pageFileStorage.setImageForId(newDocumentImageUnfiltered, page.pageId, UNFILTERED_DOCUMENT)
        // Previews were made from the old document image and would be stale after it is replaced.
        pageFileStorage.removeFilteredPreviewImages(page.pageId)

        val polygon = contourDetector.polygonF
        return page.copy(polygon = polygon, detectionStatus = detectionResult)
    }

    /**
     * Rotates the page original image and the corresponding documentImage if present
     * Overwrites previous images.
     *
     * @return a page with polygon rotated.
     */
    @Throws(IOException::class)
    fun rotate(page: Page, times: Int): Page {
        val originalFileUri = pageFileStorage.getImageURI(page.pageId, ORIGINAL)
        val originalFile = File(originalFileUri.path)
        if (!originalFile.exists()) {
            throw IOException("Original image does not exists for this page.")
        }

        // For example, times = 1 gives -90 degrees and times = -2 gives 180 degrees; positive
        // values turn the image counterclockwise.
        val degree: Float = calculateRotationDegree(times)

        // Firstly, rotate and save the original image I...
        MediaStore.Images.Media.getBitmap(context.contentResolver, originalFileUri).let { originalBitmap ->
            rotateAndSavePageImage(originalBitmap, degree, page.pageId, ORIGINAL)
            originalBitmap.recycle()
        }

        // Then, rotate and save the document image D, if possible...
        pageFileStorage.getImageURI(page.pageId, DOCUMENT).let { imageUri ->
            val documentImageFile = File(imageUri.path)
            // The document images exist only after detection or a crop, so a page that has only an
            // original image is rotated without them.
            if (documentImageFile.exists()) {
                MediaStore.Images.Media.getBitmap(context.contentResolver, imageUri).let { documentBitmap ->
                    rotateAndSavePageImage(documentBitmap, degree, page.pageId, DOCUMENT)
                    documentBitmap.recycle()
                }
            }
        }

        // Then, rotate the unfiltered version of the document image D_no_filter, if possible...
        pageFileStorage.getImageURI(page.pageId, UNFILTERED_DOCUMENT).let { imageUri ->
            val documentImageFileNoFilter = File(imageUri.path)
            if (documentImageFileNoFilter.exists()) {
                MediaStore.Images.Media.getBitmap(context.contentResolver, imageUri).let { documentBitmap ->
                    rotateAndSavePageImage(documentBitmap, degree, page.pageId, UNFILTERED_DOCUMENT)
                    documentBitmap.recycle()
                }
            }
        }

        // Then, remove existing preview images for this page.
        pageFileStorage.removeFilteredPreviewImages(page.pageId)

        // Lastly, rotate the polygon fields of the page...
        val newPolygon = if (page.polygon.isNotEmpty()) PolygonHelper.rotatePolygon(page.polygon, degree) else page.polygon

        return page.copy(polygon = newPolygon)
    }

    /**
     * Crops the original image with the given polygon, rotates it and applies filter
     * Overwrites previous images.
     *
     * @param polygon polygon used to crop the original image
     */
    @Throws(IOException::class)
    fun cropAndRotate(page: Page, times: Int, polygon: List<PointF>): Page {
        val pageId = page.pageId
        val originalFileUri = pageFileStorage.getImageURI(pageId, ORIGINAL)
        val originalFile = File(originalFileUri.path)
        if (!originalFile.exists()) {
            throw IOException("Original image does not exists for this page.")
        }

        val degree: Float = calculateRotationDegree(times)

        val bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, originalFileUri)
        val contourDetector = ContourDetector()

        // First, apply crop to the document using the original image. NO FILTER yet.
        var newDocumentImage = contourDetector.processImageF(bitmap, polygon, ImageFilterType.NONE.code)
        newDocumentImage = rotateBitmap(newDocumentImage, degree)
        newDocumentImage = scaleBitmapIfNeeded(newDocumentImage, page.documentImageSizeLimit)

        pageFileStorage.setImageForId(newDocumentImage, pageId, UNFILTERED_DOCUMENT)
        // The bitmap is recycled right after saving so that two full-size results are not held at
        // the same time.
        newDocumentImage.recycle() // dispose an intermediate bitmap.

        // Then, apply the crop and filter to the document using the original image.
        var newDocumentImageFiltered = contourDetector.processImageF(bitmap, polygon, page.filter.code)
        newDocumentImageFiltered = rotateBitmap(newDocumentImageFiltered, degree)
        newDocumentImageFiltered = scaleBitmapIfNeeded(newDocumentImageFiltered, page.documentImageSizeLimit)

        pageFileStorage.setImageForId(newDocumentImageFiltered, pageId, DOCUMENT)
        newDocumentImageFiltered.recycle() // dispose an intermediate bitmap.

        // Lastly, rotate and save the original image I...
        rotateAndSavePageImage(bitmap, degree, pageId, ORIGINAL)
        bitmap.recycle() // dispose an intermediate bitmap.

        pageFileStorage.removeFilteredPreviewImages(pageId)

        // Then, rotate the passed polygon fields of the page...
        val newPolygon = if (polygon.isNotEmpty()) PolygonHelper.rotatePolygon(polygon, degree) else polygon

        return page.copy(polygon = newPolygon)
    }

    @Throws(IOException::class)
    private fun rotateAndSavePageImage(image: Bitmap,
                                       degree: Float,
                                       pageId: String,
                                       pageType: PageFileStorage.PageFileType) {
        val rotatedImage = rotateBitmap(image, degree)
        pageFileStorage.setImageForId(rotatedImage, pageId, pageType)
        rotatedImage.recycle() // dispose an intermediate bitmap.
    }

    private fun rotateBitmap(bitmap: Bitmap, degree: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degree)
        // Bitmap.createBitmap with a 90 or 270 degree matrix returns a bitmap with width and
        // height swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
    }

    private fun scaleBitmapIfNeeded(bitmap: Bitmap, imageSizeLimit: Page.Size): Bitmap {
        // The result is either the input bitmap itself or a new scaled one, so callers recycle
        // only what this returns.
        var scaledBitmap = bitmap;
        if (imageSizeLimit.height != Int.MAX_VALUE && imageSizeLimit.width != Int.MAX_VALUE) {
            scaledBitmap = BitmapUtils.scaleIfNeeded(bitmap, imageSizeLimit.width, imageSizeLimit.height)
        }
        return scaledBitmap
    }

    private fun calculateRotationDegree(times: Int): Float {
        // The rotation is negative, so a positive count of quarter turns rotates counterclockwise.
        return (-1 * times) * 90f
    }
}
