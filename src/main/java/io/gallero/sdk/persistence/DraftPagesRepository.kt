package io.gallero.sdk.persistence

import android.graphics.RectF
import java.io.IOException
import javax.inject.Inject
import net.syvodor.snap.lib.detector.PageAspectRatio

/**
 * A repository implementation that's managing draft pages.
 */
class DraftPagesRepository @Inject constructor(
        private val pageStorageProcessor: PageStorageProcessor) {


    /**
     * Creates a [Page] from an image taken from the camera.
     *
     * @param image is the image which was taken from camera.
     * @param imageOrientation orientation of the image.
     * @param imageScale is scale factor of your image.
     * @param requiredAspectRatios is list of [PageAspectRatio].
     *                             The image can be cropped, if not one of these aspect ratios.
     * @param rectOfInterest defines crop rect.
     * @param documentImageSizeLimit size limit of the document image.
     *
     * @throws IOException e.g. if there is not enough storage available
     */
    @Throws(IOException::class)
    fun addTakenPicture(image: ByteArray,
                        imageOrientation: Int,
                        imageScale: Float,
                        requiredAspectRatios: List<PageAspectRatio>,
                        rectOfInterest: RectF,
                        documentImageSizeLimit: PageStorageProcessor.Configuration.Size): Page {
        // Camera pictures always store previews; the other options come from the arguments
        // unchanged.
        val config = PageStorageProcessor.Configuration(
                createPreview = true, documentImageSizeLimit = documentImageSizeLimit, imageScale = imageScale, imageOrientation = imageOrientation,
                requiredAspectRatios = requiredAspectRatios, rectOfInterest = rectOfInterest)

        // On OutOfMemoryError the same call is retried once with the same config. A second
        // OutOfMemoryError is not caught and reaches the caller.
        return try {
            addTakenPicture(image, config)
        } catch (e: OutOfMemoryError) {
            addTakenPicture(image, config)
        }
    }

    /**
     * Both attempts above go through this single call, so they behave identically apart from
     * available memory.
     */
    @Throws(IOException::class)
    private fun addTakenPicture(image: ByteArray, config: PageStorageProcessor.Configuration): Page =
            pageStorageProcessor.createPage(image, config)

}
