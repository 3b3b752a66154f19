package io.gallero.sdk.ui.entity.workflow

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF

import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.barcode.GalleroBarcodeDetector
import io.gallero.sdk.persistence.PolygonHelper

import java.io.IOException
import java.util.HashMap

import net.syvodor.snap.camera.PreviewBuffer
import net.syvodor.snap.dcscanner.DCScanner
import net.syvodor.snap.lib.detector.ContourDetector
import net.syvodor.snap.lib.detector.DetectionResult
import net.syvodor.snap.lib.detector.PageAspectRatio
import net.syvodor.snap.mrzscanner.MRZScanner
import net.syvodor.snap.payformscanner.PayFormScanner

/**
 * Factory for creating specific detectors and recognizers according to the [WorkflowStep].
 *
 * Use [scannerForStep] method to get an appropriate recognizer for the [WorkflowStep].
 *
 * For accomplishing this task, internally uses the [GalleroSDK] to create corresponding
 * objects. The only exception is the [ContourDetector], which is created directly with the
 * accepted tolerances for the scanning angle and page size.
 */
class WorkflowScannersFactory(
    private val context: Context,
    private val acceptedAngleScore: Double?,
    private val acceptedSizeScore: Double?) {

    /**
     * The SDK object is built on first use, so a factory that only serves custom scanners never
     * creates it.
     */
    private val galleroSDK: GalleroSDK by lazy {
        GalleroSDK(context)
    }

    /**
     * Own detector instance, configured with the accepted size and angle scores when they are given.
     */
    internal val contourDetector: ContourDetector by lazy {
        // This detector is shared by every scanner built here, so each step sets its own required
        // aspect ratios; a rect of interest set by one step stays in effect for the next.
        ContourDetector().apply {
            // A null score leaves the detector's own default in place.
            acceptedSizeScore?.also { setAcceptedSizeScore(it) }
            acceptedAngleScore?.also { setAcceptedAngleScore(it) }
        }
    }

    /**
     * Each recognizer below is created once on first access and then reused across steps.
     */
    internal val mrzRecognizer: MRZScanner by lazy { galleroSDK.mrzScanner() }

    internal val barcodeDetector: GalleroBarcodeDetector by lazy { galleroSDK.barcodeDetector() }

    internal val dcScanner: DCScanner by lazy { galleroSDK.dcScanner() }

    internal val payFormScanner: PayFormScanner by lazy { galleroSDK.payFormScanner() }

    /**
     * Thrown when a step type is neither built in nor registered through addScanners.
     */
    @Throws(IOException::class)
    fun scannerForStep(step: WorkflowStep): WorkflowScanner {
        return when (step) {
            is ScanDocumentPageWorkflowStep -> buildDocumentScanner(step)
            is ScanMachineReadableZoneWorkflowStep -> buildMRZScanner(step)
            is ScanBarCodeWorkflowStep -> buildBarcodeScanner(step)
            is ScanDisabilityCertificateWorkflowStep -> buildDCScanner(step)
            is ScanPayFormWorkflowStep -> buildPayFormScanner(step)
            else -> {
                // A custom scanner class must have a public constructor taking exactly (Context,
                // WorkflowStep), otherwise getConstructor throws instead of returning null.
                scannersMap[step::class.java]?.getConstructor(Context::class.java, WorkflowStep::class.java)
                    ?.newInstance(context, step)
                    ?: throw IOException("WorkflowScanner is not specified for WorkflowStep.")
            }
        }
    }

    /**
     * Keyed by the exact runtime class of the step; a subclass of a registered step type does not
     * match.
     */
    private val scannersMap = HashMap<Class<out WorkflowStep>, Class<out WorkflowScanner>>()

    /**
     * Later registrations for the same step class replace earlier ones.
     */
    fun addScanners(customScanners: HashMap<Class<out WorkflowStep>, Class<out WorkflowScanner>>) {
        scannersMap.putAll(customScanners)
    }

    private fun buildDocumentScanner(step: ScanDocumentPageWorkflowStep): DocumentPageWorkflowScanner {
        return DocumentPageWorkflowScanner(this, step, context, step)
    }

    private fun buildMRZScanner(step: ScanMachineReadableZoneWorkflowStep): MrzWorkflowScanner {
        return MrzWorkflowScanner(this, step, context, step)
    }

    private fun buildBarcodeScanner(step: ScanBarCodeWorkflowStep): BarcodeWorkflowScanner {
        return BarcodeWorkflowScanner(this, step, context, step)
    }

    private fun buildDCScanner(step: WorkflowStep): DcWorkflowScanner {
        return DcWorkflowScanner(this, step, context, step)
    }

    private fun buildPayFormScanner(step: WorkflowStep): PayFormWorkflowScanner {
        return PayFormWorkflowScanner(this, step, context, step)
    }

    /**
     * For the [finderRectF] in range `[0,1]` returns a new [Rect], that represents the rectangle
     * in the image space for the provided captured image options and orientation.
     */
    internal fun calculateImageFinderRect(
        imageOrientation: Int,
        options: BitmapFactory.Options,
        finderRectF: RectF): Rect {

        // For 90 or 270 degrees width and height swap, so the finder is scaled against the rotated
        // image: a 4000x3000 image at 90 degrees gives w=3000, h=4000, and left 0.1 maps to 300.
        val r = imageOrientation % 180
        val w = if (r == 0) options.outWidth else options.outHeight
        val h = if (r == 0) options.outHeight else options.outWidth

        val finderLeft = finderRectF.left
        val finderTop = finderRectF.top
        val finderRight = finderRectF.right
        val finderBottom = finderRectF.bottom

        val wf = w.toFloat()
        val hf = h.toFloat()
        return Rect(
            (finderLeft * wf).toInt(),
            (finderTop * hf).toInt(),
            (finderRight * wf).toInt(),
            (finderBottom * hf).toInt()
        )
    }

    /**
     * Turns a good detection into OK_OFF_CENTER when the page reaches past the finder by more than
     * the outer threshold, or into OK_BUT_TOO_SMALL when it stays inside it by more than the inner
     * threshold; other results pass through unchanged.
     */
    internal fun detectOffCenter(
        requiredAspectRatios: List<PageAspectRatio>?,
        previewFrame: PreviewBuffer.FrameHandler.Frame,
        detectionResult: DetectionResult
    ): DetectionResult {
        // Read before any other detect call, because the polygon belongs to the last detection on
        // the shared detector.
        val extractedPolygonF = contourDetector.polygonF
        var checkedResult = detectionResult

        val rectOfInterest = previewFrame.finderRect
        if (rectOfInterest != null && !rectOfInterest.isEmpty) {
            // Only results that carry a usable polygon are checked against the finder.
            if (checkedResult == DetectionResult.OK ||
                checkedResult == DetectionResult.OK_BUT_BAD_ASPECT_RATIO ||
                checkedResult == DetectionResult.OK_BUT_TOO_SMALL ||
                checkedResult == DetectionResult.OK_BUT_BAD_ANGLES
            ) {
                val extractedPoly = PolygonHelper.rotatePolygon(
                    extractedPolygonF,
                    previewFrame.frameOrientation.toFloat()
                )
                // The same swap as in calculateImageFinderRect, so the pixel rect matches the
                // rotated frame.
                val vertical = previewFrame.frameOrientation % 180 == 0
                val w = if (vertical) previewFrame.width else previewFrame.height
                val h = if (vertical) previewFrame.height else previewFrame.width

                // Points 0 and 2 are used as opposite corners of the page's bounding rect.
                val frameRect = Rect(
                    (extractedPoly[0].x * w.toFloat()).toInt(),
                    (extractedPoly[0].y * h.toFloat()).toInt(),
                    (extractedPoly[2].x * w.toFloat()).toInt(),
                    (extractedPoly[2].y * h.toFloat()).toInt()
                )

                val outerThresholdReached = checkOuterThreshold(previewFrame, frameRect)
                if (outerThresholdReached) {
                    checkedResult = DetectionResult.OK_OFF_CENTER
                } else {
                    // The too-small check only applies when the step asks for aspect ratios.
                    if (!requiredAspectRatios.isNullOrEmpty()) {
                        val innerThresholdReached = checkInnerThreshold(previewFrame, frameRect)
                        if (innerThresholdReached) {
                            checkedResult = DetectionResult.OK_BUT_TOO_SMALL
                        }
                    }
                }
            }
        }
        return checkedResult
    }

    /**
     * True when the page edge lies more than the inner threshold inside the finder on any side.
     */
    private fun checkInnerThreshold(previewFrame: PreviewBuffer.FrameHandler.Frame, polygonRect: Rect): Boolean {
        val rectOfInterest = previewFrame.finderRect
        val leftDiff =
            polygonRect.left - rectOfInterest.left
        val topDiff =
            polygonRect.top - rectOfInterest.top
        val bottomDiff =
            rectOfInterest.bottom - polygonRect.bottom
        val rightDiff =
            rectOfInterest.right - polygonRect.right

        val threshold = previewFrame.finderInnerThresholdPx
        val topReached =
            topDiff > threshold
        val bottomReached =
            bottomDiff > threshold
        val leftReached =
            leftDiff > threshold
        val rightReached =
            rightDiff > threshold
        return leftReached || topReached || bottomReached || rightReached
    }

    /**
     * True when the page edge lies more than the outer threshold outside the finder on any side.
     */
    private fun checkOuterThreshold(previewFrame: PreviewBuffer.FrameHandler.Frame, polygonRect: Rect): Boolean {
        val rectOfInterest = previewFrame.finderRect
        val leftDiff =
            rectOfInterest.left - polygonRect.left
        val topDiff =
            rectOfInterest.top - polygonRect.top
        val bottomDiff =
            polygonRect.bottom - rectOfInterest.bottom
        val rightDiff =
            polygonRect.right - rectOfInterest.right

        val threshold = previewFrame.finderOuterThresholdPx
        val topReached =
            topDiff > threshold
        val bottomReached =
            bottomDiff > threshold
        val leftReached =
            leftDiff > threshold
        val rightReached =
            rightDiff > threshold
        return leftReached || topReached || bottomReached || rightReached
    }

    /**
     * Without considering the frameOrientation the [visibleRect] contains in normalized
     * coordinates the rect of interest of the frame in portrait mode (with orientation 0).
     * But a frame with orientation=X can be upside-down and not fit that coordinates.
     * The rect of interest should be in a coordinate system matching the frame after applying
     * frameOrientation to it.
     * This method translates [visibleRect] according to the given frameOrientation.
     */
    internal fun fixRectOfInterest(
        frameOrientation: Int,
        visibleRect: RectF?
    ): RectF? {
        // A copy is rotated so the caller's rect is left as it is; null stays null.
        return visibleRect?.let { visibleRect ->
            RectF(
                visibleRect.left,
                visibleRect.top,
                visibleRect.right,
                visibleRect.bottom
            ).also { rectF ->
                val mat = Matrix()
                // Rotating about 0.5,0.5 keeps normalized coordinates in [0,1]: at 90 degrees,
                // left 0.1..0.3 becomes the range 0.7..0.9 on the other axis.
                mat.setRotate(frameOrientation.toFloat(), 0.5f, 0.5f)
                mat.mapRect(rectF)
            }
        }
    }

    /**
     * Considering the frameOrientation because it can be imagined that the aspect ratios were
     * expected in portrait mode with orientation 0 of the frame or image.
     * But in reality the frame can have any orientation and the expected ratios also should be
     * matching the frame orientation.
     *
     * @param frameOrientation the frameOrientation of the capture image in degree
     * @return list of required page aspect ratios for a specific frame orientation
     */
    internal fun fixRequiredAspectRatios(
        frameOrientation: Int,
        requiredPageAspectRatios: List<PageAspectRatio>?
    ): List<PageAspectRatio>? {
        // A null or empty list gives an empty list, so the detector permits all aspect ratios
        // again.
        return if (!requiredPageAspectRatios.isNullOrEmpty()) {
            ArrayList<PageAspectRatio>().also { requiredAspectRatios ->
                requiredPageAspectRatios.forEach { ratio ->
                    val r = if (frameOrientation % 180 == 0)
                        PageAspectRatio(ratio.width, ratio.height)
                    else
                        PageAspectRatio(ratio.height, ratio.width)
                    requiredAspectRatios.add(r)
                }
            }
        } else {
            ArrayList()
        }
    }
}
