/*
 * Receives camera preview frames, decodes a barcode from each one while enabled, and passes the
 * result to every registered result handler. handleFrame checks the enabled and interval flags,
 * requires an active license, and then decodes either the whole frame or only the finder
 * rectangle. After a successful decode it pauses detection until a Timer sets intervalEnabled
 * again. The handler set is shared between the frame thread and callers of add and remove, so
 * every access locks on it. attach builds an instance and registers it on a camera view's preview
 * buffer.
 */
package io.gallero.sdk.barcode

import android.content.Context
import io.gallero.sap.SapManager
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import net.syvodor.snap.camera.PreviewBuffer
import net.syvodor.snap.camera.GalleroCameraView
import net.syvodor.snap.init.SapSingleton
import net.syvodor.snap.util.log.LoggerProvider

/**
 * Listens for preview frames and runs [barcode][GalleroBarcodeDetector] detection on them,
 * passing each result to the registered [ResultHandler]s.
 */
open class BarcodeDetectorFrameHandler(context: Context, galleroSDK: GalleroSDK) : PreviewBuffer.FrameHandler {

    /**
     * LinkedHashSet notifies handlers in insertion order and ignores a handler that is added
     * twice.
     */
    private val handlers = LinkedHashSet<ResultHandler>()
    private val logger = LoggerProvider.getLogger()
    private val barcodeDetector: GalleroBarcodeDetector = galleroSDK.barcodeDetector()
    internal val sapManager: SapManager = SapSingleton.getInstance()

    /**
     * (Default: TRUE) Controls if this handler get enabled or disabled.
     */
    var isEnabled: Boolean = true
    private var detectionIntervalInMs = DEFAULT_BARCODE_DETECTION_INTERVAL_IN_MS.toLong()
    /**
     * Cleared after a successful decode and set again by the timer or by setDetectionInterval.
     * While it is false, frames are skipped and handleFrame returns false.
     */
    internal val intervalEnabled = AtomicBoolean(true)

    interface ResultHandler {

        /**
         * @return `true` if the frame was handled successfully, otherwise `false`
         */
        fun handleResult(detectedBarcode: BarcodeScanningResult?): Boolean
    }

    @Synchronized
    override fun handleFrame(previewFrame: PreviewBuffer.FrameHandler.Frame): Boolean {
        logger.logMethod()
        if (isEnabled && intervalEnabled.get()) {

            // The license is checked only on frames that pass both flags, and a failed check
            // throws instead of returning false.
            if (!sapManager.isLicenseActive()) {
                throw RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.")
            }

            val detectedBarcode: BarcodeScanningResult? =
                if (previewFrame.finderRect == null) {
                    barcodeDetector.decodeWithState(previewFrame.frame, previewFrame.width, previewFrame.height,
                        previewFrame.frameOrientation)
                } else {
                    barcodeDetector.decodeWithState(previewFrame.frame, previewFrame.width, previewFrame.height,
                        previewFrame.frameOrientation, previewFrame.finderRect)
                }

            // With the default 10000 ms, a barcode found at t=0 blocks decoding until about t=10
            // s. Each hit creates a new Timer.
            if (detectedBarcode != null) {
                intervalEnabled.set(false)
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        intervalEnabled.set(true)
                    }
                }, detectionIntervalInMs)
            }
            // Handlers are called even when nothing was decoded, and then they receive null.
            return notifyHandlers(detectedBarcode)
        }
        return false
    }

    // Synchronize the set of the handlers

    fun addResultHandler(handler: ResultHandler) {
        synchronized(handlers) {
            handlers.add(handler)
        }
    }

    fun removeResultHandler(handler: ResultHandler) {
        synchronized(handlers) {
            handlers.remove(handler)
        }
    }

    /**
     * Sets the detection interval in milliseconds
     */
    fun setDetectionInterval(detectionIntervalInMs: Long) {
        this.detectionIntervalInMs = detectionIntervalInMs
        // Ends any pending pause at once, although a timer that is already scheduled still fires
        // later.
        intervalEnabled.set(true)
    }

    fun setBarcodeFormatsFilter(barcodeFormats: List<BarcodeFormat>) {
        barcodeDetector.setBarcodeFormatsFilter(barcodeFormats)
    }

    // We use synchronize block here to avoid ConcurrentModificationException
    internal fun notifyHandlers(detectedBarcode: BarcodeScanningResult?): Boolean {
        var frameHandled = false
        synchronized(handlers) {
            for (handler in handlers) {
                // The non-short-circuit or calls every handler even after one returns true. The
                // result is true if any handler returned true, and false when no handlers are
                // registered.
                frameHandled = frameHandled or handler.handleResult(detectedBarcode)
            }
        }
        return frameHandled
    }

    companion object {

        private const val DEFAULT_BARCODE_DETECTION_INTERVAL_IN_MS = 10000

        @JvmStatic
        fun attach(cameraView: GalleroCameraView, galleroSDK: GalleroSDK): BarcodeDetectorFrameHandler {
            val context: Context = cameraView.context
            val frameHandler = BarcodeDetectorFrameHandler(context, galleroSDK)
            cameraView.previewBuffer.addFrameHandler(frameHandler)
            return frameHandler
        }
    }
}
