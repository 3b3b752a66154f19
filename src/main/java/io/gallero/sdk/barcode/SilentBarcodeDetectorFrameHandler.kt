/*
 * Feeds camera preview frames to the base barcode frame handler, but only while the handler is
 * enabled and its interval flag is set. License problems are reported to the registered handlers
 * instead of escaping. attach builds a handler and registers it with a camera view's preview
 * buffer.
 */
package io.gallero.sdk.barcode

import android.content.Context
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import kotlin.jvm.JvmStatic
import net.syvodor.snap.camera.PreviewBuffer
import net.syvodor.snap.camera.GalleroCameraView

class SilentBarcodeDetectorFrameHandler(context: Context, galleroSDK: GalleroSDK) : BarcodeDetectorFrameHandler(context, galleroSDK) {

    companion object {
        private const val DEFAULT_BARCODE_DETECTION_INTERVAL_IN_MS = 10000

        @JvmStatic
        fun attach(cameraView: GalleroCameraView, galleroSDK: GalleroSDK): BarcodeDetectorFrameHandler {
            return SilentBarcodeDetectorFrameHandler(cameraView.context, galleroSDK).apply {
                cameraView.previewBuffer.addFrameHandler(this)
            }
        }
    }

    /**
     * The license is checked before decoding, and any RuntimeException from the base handling is
     * reported as the same license error. Returns false when the frame is skipped.
     */
    @Synchronized
    override fun handleFrame(previewFrame: PreviewBuffer.FrameHandler.Frame): Boolean =
        if (isEnabled && intervalEnabled.get()) {
            if(!sapManager.isLicenseActive()) {
                notifyHandlers(BarcodeScanningResult(BarcodeScanningResult.ERROR_LICENSE_INVALID))
            } else {
                try {
                    super.handleFrame(previewFrame)
                } catch (ex: RuntimeException) {
                    notifyHandlers(BarcodeScanningResult(BarcodeScanningResult.ERROR_LICENSE_INVALID))
                }
            }
        } else {
            false
        }
}
