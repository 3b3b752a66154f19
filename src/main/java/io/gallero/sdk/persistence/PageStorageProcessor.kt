/*
 * Turns a captured image into a stored page. The image is optionally rotated and scaled and
 * written as the original image. When configured, it is also run through contour detection to
 * produce a document image, and a preview is made for each stored image. A random page id picks
 * the page directory from PageStorage, and every file for that page is one PageStorage derives
 * from the same id. Encoding format, quality and preview size all come from PageStorageSettings,
 * and erasePageData later removes the whole directory.
 */
package io.gallero.sdk.persistence

import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import io.gallero.sdk.process.ImageFilterType
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.util.UUID
import javax.inject.Inject
import kotlin.math.max
import net.syvodor.snap.lib.detector.ContourDetector
import net.syvodor.snap.lib.detector.DetectionResult
import net.syvodor.snap.lib.detector.PageAspectRatio
import net.syvodor.snap.util.bitmap.BitmapUtils
import net.syvodor.snap.util.log.LoggerProvider
import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils

class PageStorageProcessor @Inject constructor(
        private val pageStorage: PageStorage,
        private val pageStorageSettings: PageStorageSettings) {

    private val logger = LoggerProvider.getLogger()

    /**
     * Options for one createPage call. The defaults keep the image unrotated and unscaled, write a
     * preview, skip detection and use a rectOfInterest covering the unit square.
     */
    data class Configuration(val createPreview: Boolean = true,
                             val createDocument: Boolean = false,
                             val documentImageSizeLimit: Configuration.Size = Configuration.Size(),
                             val imageScale: Float = 1f,
                             val imageOrientation: Int = 0,
                             val requiredAspectRatios: List<PageAspectRatio> = arrayListOf(),
                             val rectOfInterest: RectF = RectF(0f, 0f, 1f, 1f)) {

        // Int.MAX_VALUE marks a side as unlimited. createPage scales the document image only when
        // both sides are set below it.
        data class Size(val width: Int = Int.MAX_VALUE, val height: Int = Int.MAX_VALUE) : Serializable

        companion object {
            fun DEFAULT(): Configuration = Configuration()
        }
    }

    @Throws(IOException::class)
    internal fun createPage(srcImage: ByteArray, configuration: Configuration): Page {
        val options = BitmapFactory.Options()
        // decodeByteArray returns null for bytes it cannot decode; that case is reported as an
        // IOException.
        val decodedBitmap = BitmapFactory.decodeByteArray(srcImage, 0, srcImage.size, options)
                ?: throw IOException("Image bytes cannot be decoded")
        // Both overloads end here, so byte input and bitmap input get identical processing.
        return createPage(decodedBitmap, configuration)
    }

    @Throws(IOException::class)
    internal fun createPage(srcImage: Bitmap, configuration: Configuration): Page {
        // Each call gets a new random id, so repeated calls create new directories instead of
        // overwriting an earlier page.
        val pageId = UUID.randomUUID().toString()

        // create the page directory
        val pageDir = pageStorage.getPageDir(pageId)
        // forceMkdir also creates missing parents and throws IOException when the directory cannot
        // be made.
        FileUtils.forceMkdir(pageDir)

        // rotate and scale the captured image if configured ...
        var bsIntermediate = srcImage

        // Only a positive orientation rotates. Zero or negative values skip rotation, and scale 1
        // skips scaling.
        if (configuration.imageOrientation > 0 || configuration.imageScale != 1f) {
            val m = Matrix()

            if (configuration.imageOrientation > 0) {
                // The rotation is about the centre, and createBitmap sizes the result to the
                // transformed bounds. For example, 90 on a 4000x3000 image gives 3000x4000, and a
                // following imageScale of 0.5 gives 1500x2000.
                m.setRotate(configuration.imageOrientation.toFloat(), bsIntermediate.width / 2f, bsIntermediate.height / 2f)
            }

            if (configuration.imageScale != 1f) {
                // postScale applies the scale after the rotation set above.
                m.postScale(configuration.imageScale, configuration.imageScale)
            }

            bsIntermediate = Bitmap.createBitmap(bsIntermediate, 0, 0, bsIntermediate.width, bsIntermediate.height, m, false)
        }

        // ... and store the "full" image
        saveBitmapTo(pageStorage.getOriginalImage(pageId), bsIntermediate)
        if (configuration.createPreview) {
            // save the preview image
            val factor = pageStorageSettings.previewTargetMax.toDouble() / max(bsIntermediate.height, bsIntermediate.width)
            val previewBitmap = Bitmap.createScaledBitmap(bsIntermediate, (bsIntermediate.width * factor).toInt(), (bsIntermediate.height * factor).toInt(), false)
            saveBitmapTo(pageStorage.getOriginalImagePreview(pageId), previewBitmap)
        }

        // detect the polygon:
        var detectionStatus: DetectionResult = DetectionResult.ERROR_NOTHING_DETECTED
        // Without detection, the page keeps this polygon and the status ERROR_NOTHING_DETECTED.
        var polygon = PolygonHelper.getFulPolygon()

        if (configuration.createDocument) {
            val contourDetector = ContourDetector()
            contourDetector.setRequiredAspectRatios(configuration.requiredAspectRatios)
            contourDetector.setRectOfInterest(configuration.rectOfInterest)
            detectionStatus = contourDetector.detect(bsIntermediate)
            // Only these three statuses keep the fallback polygon. Every other result, including
            // other error values, takes the detector's polygonF, copied into a new list.
            if (detectionStatus != DetectionResult.ERROR_NOTHING_DETECTED &&
                    detectionStatus != DetectionResult.ERROR_TOO_DARK &&
                    detectionStatus != DetectionResult.ERROR_TOO_NOISY) {
                polygon = ArrayList(contourDetector.polygonF)
            }
            // From here on, bsIntermediate is the detector's output for the chosen polygon with
            // filter NONE, so everything saved below derives from it.
            bsIntermediate = contourDetector.processImageF(bsIntermediate, polygon, ImageFilterType.NONE.code)

            // scale image:
            if (configuration.documentImageSizeLimit.height != Int.MAX_VALUE &&
                    configuration.documentImageSizeLimit.width != Int.MAX_VALUE) {
                bsIntermediate = BitmapUtils.scaleIfNeeded(bsIntermediate, configuration.documentImageSizeLimit.width, configuration.documentImageSizeLimit.height)
            }

            // save document images
            saveBitmapTo(pageStorage.getDocumentImage(pageId), bsIntermediate)
            saveBitmapTo(pageStorage.getUnfilteredDocumentImage(pageId), bsIntermediate)
            if (configuration.createPreview) {
                // Same longer-side scaling as the original preview, applied to the document
                // image's own size.
                val factor = pageStorageSettings.previewTargetMax.toDouble() / max(bsIntermediate.height, bsIntermediate.width)
                val previewBitmap = Bitmap.createScaledBitmap(bsIntermediate, (bsIntermediate.width * factor).toInt(), (bsIntermediate.height * factor).toInt(), false)
                saveBitmapTo(pageStorage.getDocumentImagePreview(pageId), previewBitmap)
                saveBitmapTo(pageStorage.getUnfilteredDocumentImagePreview(pageId), previewBitmap)
            }
        }

        // The page records the configured size limit, not the measured image size. With defaults,
        // both values are Int.MAX_VALUE.
        val originalImageSize = Page.Size(configuration.documentImageSizeLimit.width, configuration.documentImageSizeLimit.height)
        return Page(pageId, polygon, detectionStatus, documentImageSizeLimit = originalImageSize)
    }

    fun saveBitmapTo(file: File, bitmap: ByteArray) {
        val options = BitmapFactory.Options()
        // Undecodable bytes return silently without writing a file, unlike createPage, which
        // throws.
        val decodedBitmap = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.size, options) ?: return
        saveBitmapTo(file, decodedBitmap)
    }

    /**
     * Errors while opening or writing the file are logged and thrown, so callers learn that a save
     * failed.
     */
    @Throws(IOException::class)
    fun saveBitmapTo(file: File, bitmap: Bitmap) {
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            // The stored format follows the settings. With PNG, Android ignores the quality value
            // because the format is lossless.
            val format = when(pageStorageSettings.imageFormat) {
                CameraImageFormat.JPG -> CompressFormat.JPEG
                CameraImageFormat.PNG -> CompressFormat.PNG
            }
            // A false return leaves a missing or partial file, e.g. when the storage is full.
            if (!bitmap.compress(format, pageStorageSettings.imageQuality, fos)) {
                throw IOException("Image cannot be written to $file")
            }
        } catch (e: IOException) {
            logger.logException(e)
            throw e
        } finally {
            // closeQuietly also handles a null stream, which is the case when opening the file
            // failed.
            IOUtils.closeQuietly(fos)
        }
    }

    /**
     * Undecodable bytes raise IllegalArgumentException here, not IOException. The scaled preview
     * is returned after being saved.
     */
    fun createPreviewTo(previewFile: File, image: ByteArray): Bitmap {
        val bitmap = BitmapFactory.decodeByteArray(image, 0, image.size)
                ?: throw IllegalArgumentException("Image bytes cannot be decoded")
        val factor = pageStorageSettings.previewTargetMax.toDouble() / max(bitmap.height, bitmap.width)
        val previewBitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width * factor).toInt(), (bitmap.height * factor).toInt(), false)
        saveBitmapTo(previewFile, previewBitmap)
        return previewBitmap
    }

    /**
     * Uses the same longer-side scaling as createPage. The returned preview is the bitmap that was
     * written.
     */
    fun createPreviewTo(previewFile: File, bitmap: Bitmap): Bitmap {
        val factor = pageStorageSettings.previewTargetMax.toDouble() / max(bitmap.height, bitmap.width)
        val previewBitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width * factor).toInt(), (bitmap.height * factor).toInt(), false)
        saveBitmapTo(previewFile, previewBitmap)
        return previewBitmap
    }

    /**
     * A missing directory is a no-op. Delete errors are logged and not rethrown, so callers cannot
     * tell whether files remain.
     */
    fun erasePageData(page: Page) {
        try {
            val pageDir = pageStorage.getPageDir(page.pageId)
            if (pageDir.exists() && pageDir.isDirectory) {
                FileUtils.deleteDirectory(pageDir)
            }
        } catch (e: IOException) {
            logger.logException(e)
        }
    }
}
