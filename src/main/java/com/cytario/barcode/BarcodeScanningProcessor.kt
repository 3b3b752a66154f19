/*
 * Runs barcode detection on camera frames on a private background thread and reports the barcode
 * whose box covers the overlay centre. start() builds the detector from the current formats and
 * starts the thread, process() queues frames, and stop() drains the thread and closes the
 * detector; process() needs a prior start(). A shared flag admits one frame at a time. After a
 * reported hit it keeps later frames out until start() clears it.
 */
package com.cytario.barcode

import android.os.Handler
import android.os.HandlerThread

import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata
import com.obvonex.android.cameraviewex.Image
import com.cytario.barcode.barcodedetection.BarcodeGraphic
import com.cytario.prontoforms.camera.GraphicOverlay
import com.cytario.prontoforms.common.utils.LogUtils

import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

import org.slf4j.event.Level

class BarcodeScanningProcessor {

    /**
     * Set while a frame is analysed and left set after a reported hit; cleared by start(), by a
     * frame with no centred barcode and by any failure.
     */
    private val mShouldThrottle: AtomicBoolean by lazy { AtomicBoolean(false) }

    /**
     * Read only when start() creates the detector, so setScanFormats takes effect at the next
     * start().
     */
    private var mOptions: FirebaseVisionBarcodeDetectorOptions = FirebaseVisionBarcodeDetectorOptions.Builder()
            .setBarcodeFormats(
                    FirebaseVisionBarcode.FORMAT_UPC_A,
                    FirebaseVisionBarcode.FORMAT_UPC_E,
                    FirebaseVisionBarcode.FORMAT_EAN_8,
                    FirebaseVisionBarcode.FORMAT_EAN_13,
                    FirebaseVisionBarcode.FORMAT_CODE_39,
                    FirebaseVisionBarcode.FORMAT_CODE_128,
                    FirebaseVisionBarcode.FORMAT_QR_CODE,
                    FirebaseVisionBarcode.FORMAT_ITF,
                    FirebaseVisionBarcode.FORMAT_DATA_MATRIX,
                    FirebaseVisionBarcode.FORMAT_PDF417
            )
            .build()

    private lateinit var mDetector: FirebaseVisionBarcodeDetector

    /** Internal [HandlerThread] used to run barcode detection */
    private lateinit var mBackgroundThread: HandlerThread

    /** [Handler] corresponding to [mBackgroundThread] */
    private lateinit var mBackgroundHandler: Handler

    fun setScanFormats(scanFormats: IntArray?) {
        // Null or empty input keeps the current formats.
        if (scanFormats == null || scanFormats.isEmpty()) return
        mOptions = FirebaseVisionBarcodeDetectorOptions.Builder().setBarcodeFormats(
                scanFormats[0],
                *scanFormats.copyOf()
        ).build()
    }

    fun start() {
        // Cleared first so a processor restarted after a hit scans again.
        mShouldThrottle.set(false)
        mDetector = FirebaseVision.getInstance().getVisionBarcodeDetector(mOptions)
        startBackgroundThread()
    }

    fun stop() {
        // The thread is quit and joined before the detector closes, so a frame already queued can
        // still finish with the detector.
        try {
            stopBackgroundThread()
            mDetector.close()
        } catch (e: IOException) {
            LogUtils.log(
                    BarcodeScanningProcessor::class.java,
                    Level.WARN,
                    "Cannot stop background thread",
                    e
            )
        }
    }

    fun process(
            image: Image,
            graphicOverlay: GraphicOverlay,
            cameraId: Int,
            onSuccess: (barcode: String, type: String) -> Unit
    ) {
        // Early drop on the caller's thread while a frame is in flight or a hit is held, so frames
        // do not pile up in the handler queue.
        if (mShouldThrottle.get()) return
        mBackgroundHandler.post {
            process(graphicOverlay, image, cameraId, onSuccess)
        }
    }

    private fun process(
            graphicOverlay: GraphicOverlay,
            image: Image,
            cameraId: Int,
            onSuccess: (barcode: String, type: String) -> Unit
    ) {
        // Checked again here because several frames can be queued before the first one sets the
        // flag.
        if (mShouldThrottle.get()) return

        mShouldThrottle.set(true)

        val rotationCompensation = getRotationCompensation(graphicOverlay.context, cameraId)
        val metaData = FirebaseVisionImageMetadata.Builder()
                .setRotation(rotationCompensation)
                .setWidth(image.width)
                .setHeight(image.height)
                .setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21)
                .build()

        var fbImage = FirebaseVisionImage.fromByteArray(image.data, metaData)

        // Mirror the frame horizontally for camera 1
        if (cameraId == 1) {
            // Later box mapping then uses the flipped bitmap's size.
            val bitmap = fbImage.bitmap
            fbImage = FirebaseVisionImage.fromBitmap(flipBitmap(bitmap))
        }

        try {
            // Blocks the background thread until detection completes; failures from await land in
            // the catch below.
            val faces =
                Tasks.await(mDetector.detectInImage(fbImage))
            // A barcode counts only if its box, scaled to overlay coordinates, contains the
            // overlay centre; with none, the flag is cleared so the next frame is analysed.
            val face =
                faces.firstOrNull { f ->
                    mapRect(fbImage.bitmap, graphicOverlay, f.boundingBox)
                            .contains(graphicOverlay.width / 2, graphicOverlay.height / 2)
                }
                        ?: return mShouldThrottle.set(false)

            val rect = mapRect(fbImage.bitmap, graphicOverlay, face.boundingBox)
            // Runs on the background thread, and the flag stays set afterwards.
            onSuccess(face.displayValue, face.format.toString())

            graphicOverlay.clear()
            graphicOverlay.add(BarcodeGraphic(graphicOverlay.context, rect))
        } catch (e: Exception) {
            LogUtils.log(
                    BarcodeScanningProcessor::class.java,
                    Level.WARN,
                    "Cannot process image",
                    e
            )
            // Any failure reopens scanning for the next frame.
            mShouldThrottle.set(false)
        }
    }

    private fun startBackgroundThread() {
        mBackgroundThread = HandlerThread("TextRecognitionProcessorThread")
        mBackgroundThread.start()
        mBackgroundHandler = Handler(mBackgroundThread.looper)
    }

    /**
     * Stops the background thread and its [Handler].
     */
    private fun stopBackgroundThread() {
        // quitSafely lets messages already due run before the looper ends; join then waits for the
        // thread to exit.
        mBackgroundThread.quitSafely()
        try {
            mBackgroundThread.join()
        } catch (e: InterruptedException) {
        }

    }

}
