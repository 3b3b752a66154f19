// Stand-in for the scanner SDK UI's missing use case that stores a camera preview frame (NV21) as
// a draft page.
package io.gallero.sdk.ui.view.interactor

import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.YuvImage
import io.gallero.sdk.persistence.DraftPagesRepository
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageStorageProcessor
import io.reactivex.Flowable
import java.io.ByteArrayOutputStream
import javax.inject.Inject
import net.syvodor.snap.lib.detector.PageAspectRatio

class SaveCameraFrameUseCase @Inject constructor(private val draftSnapRepository: DraftPagesRepository) {

    fun saveCameraFrame(data: ByteArray, orientation: Int, dataWidth: Int, dataHeight: Int, imageScale: Float,
                        requiredAspectRatios: List<PageAspectRatio>, rectOfInterest: RectF,
                        imageSizeLimit: PageStorageProcessor.Configuration.Size): Flowable<Page> = Flowable.fromCallable {
        val jpeg = ByteArrayOutputStream()
        YuvImage(data, ImageFormat.NV21, dataWidth, dataHeight, null)
            .compressToJpeg(Rect(0, 0, dataWidth, dataHeight), JPEG_QUALITY, jpeg)
        draftSnapRepository.addTakenPicture(jpeg.toByteArray(), orientation, imageScale, requiredAspectRatios, rectOfInterest, imageSizeLimit)
    }

    private companion object {
        const val JPEG_QUALITY = 90
    }
}
