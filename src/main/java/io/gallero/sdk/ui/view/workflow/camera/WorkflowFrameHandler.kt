/*
 * Runs the current workflow step's scanner on each preview frame and passes the outcome to the
 * registered result handlers. handleFrame checks the enabled flag and the license, then hands off
 * to detect. detect gets the step's scanner from the scanners factory, maps its result into a
 * DetectedFrameData and passes it to notifyHandlers, which calls every handler. workflowStep and
 * the scanners factory must be set before the first enabled frame arrives.
 * SilentWorkflowFrameHandler reuses this path but reports license and runtime failures to the
 * handlers instead of throwing.
 */
package io.gallero.sdk.ui.view.workflow.camera

import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.entity.workflow.ContourDetectorWorkflowStepResult
import io.gallero.sdk.ui.entity.workflow.PayFormWorkflowStepResult
import io.gallero.sdk.ui.entity.workflow.WorkflowScannersFactory
import io.gallero.sdk.ui.entity.workflow.WorkflowStep
import io.gallero.sdk.ui.entity.workflow.WorkflowStepResult
import java.io.IOException
import java.util.LinkedHashSet
import net.syvodor.snap.camera.PreviewBuffer
import net.syvodor.snap.camera.GalleroCameraView
import net.syvodor.snap.lib.detector.DetectionResult
import net.syvodor.snap.lib.detector.PageAspectRatio
import net.syvodor.snap.util.log.Logger
import net.syvodor.snap.util.log.LoggerProvider

/**
 * The WorkflowFrameHandler is used to detect scanning areas within the video frames.
 *
 * Use it with PreviewBuffer and add it via [PreviewBuffer.addFrameHandler]
 */
open class WorkflowFrameHandler(context: Context) : PreviewBuffer.FrameHandler {

    companion object {
        /**
         * Creates a handler and adds it to the preview buffer of the camera view.
         * @param cameraView camera view to attach the handler to
         * @return The configured handler
         */
        fun attach(cameraView: GalleroCameraView): WorkflowFrameHandler {
            val result = WorkflowFrameHandler(cameraView.context)
            cameraView.previewBuffer.addFrameHandler(result)
            return result
        }
    }

    /**
     * This is lateinit, so a frame handled before setWorkflowScannersFactory fails with
     * UninitializedPropertyAccessException. The silent subclass catches that and turns it into an
     * error result.
     */
    private lateinit var workflowScannersFactory: WorkflowScannersFactory
    lateinit var workflowStep: WorkflowStep
    protected val galleroSDK: GalleroSDK = GalleroSDK(context)
    /**
     * An insertion-ordered set: handlers are called in the order they were added, and adding the
     * same instance twice keeps a single entry.
     */
    private val handlers = LinkedHashSet<ResultHandler>()
    private val logger: Logger = LoggerProvider.getLogger()
    /**
     * When false, frames are ignored and handleFrame returns false without checking the license.
     */
    var isEnabled = true

    /**
     * The defaults describe an empty result: no polygon, empty frame bytes, zero size and score,
     * and errorCode NO_ERROR.
     */
    class DetectedFrameData(
        val detectionResult: DetectionResult = DetectionResult.ERROR_NOTHING_DETECTED,
        val polygon: List<PointF> = listOf(),
        val frame: ByteArray = ByteArray(0),
        val frameOrientation: Int = 0,
        val frameWidth: Int = 0,
        val frameHeight: Int = 0,
        val detectionScore: Double = 0.0,
        val errorCode: Int = NO_ERROR,
        val finderRect: Rect? = null,
        val rectOfInterest: RectF? = null,
        val requiredAspectRatios: List<PageAspectRatio> = listOf(),
        val workflowStepResult: WorkflowStepResult? = null
    ) {
        companion object {
            val NO_ERROR = -1
            val ERROR_LICENSE_INVALID = 1
        }
    }

    interface ResultHandler {
        fun handleResult(detectedFrameData: DetectedFrameData): Boolean
    }

    /**
     * Synchronized on this instance, so frames are scanned one at a time.
     */
    @Synchronized
    override fun handleFrame(previewFrame: PreviewBuffer.FrameHandler.Frame): Boolean {
        logger.logMethod()
        if (!isEnabled) {
            return false
        }
        if (!galleroSDK.isLicenseValid) {
            throw RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.")
        }
        return detect(workflowStep, previewFrame)
    }

    private fun detect(workflowStep: WorkflowStep, previewFrame: PreviewBuffer.FrameHandler.Frame): Boolean {
        var detectionResult = DetectionResult.ERROR_NOTHING_DETECTED
        var polygon: List<PointF> = listOf()
        return try {
            val workflowScannerStep = workflowScannersFactory.scannerForStep(workflowStep)
            val workflowStepResult = workflowScannerStep.scanOnCameraFrame(previewFrame)

            var detectionScore = 0.0
            // A pay-form result supplies only a polygon, so detectionResult stays
            // ERROR_NOTHING_DETECTED and the score stays 0.0. Other result types keep the defaults
            // for all three.
            if (workflowStepResult is PayFormWorkflowStepResult) {
                polygon = workflowStepResult.polygon ?: listOf()
            } else if (workflowStepResult is ContourDetectorWorkflowStepResult) {
                detectionResult = workflowStepResult.detectionResult
                polygon = workflowStepResult.polygon
                // The contour detector's brightness is reported as the detection score.
                detectionScore = workflowStepResult.brightness
            }
            // Frame bytes are passed on only when the step wants a video-frame page; otherwise the
            // handlers get an empty array.
            val frameData = if (workflowStep.wantsVideoFramePage) previewFrame.frame else ByteArray(0)
            notifyHandlers(
                DetectedFrameData(
                    detectionResult,
                    polygon,
                    frameData,
                    previewFrame.frameOrientation,
                    previewFrame.width,
                    previewFrame.height,
                    detectionScore,
                    finderRect = previewFrame.finderRect,
                    rectOfInterest = previewFrame.visibleRect,
                    requiredAspectRatios = workflowStep.requiredAspectRatios,
                    workflowStepResult = workflowStepResult
                )
            )
        } catch (e: IOException) {
            // Only IOException is handled here; other exceptions propagate out of handleFrame.
            LoggerProvider.getLogger().logException(e)
            false
        }
    }

    fun addResultHandler(handler: ResultHandler) {
        synchronized(handlers) { handlers.add(handler) }
    }

    fun removeResultHandler(handler: ResultHandler) {
        synchronized(handlers) { handlers.remove(handler) }
    }

    fun setWorkflowScannersFactory(workflowScannersFactory: WorkflowScannersFactory) {
        this.workflowScannersFactory = workflowScannersFactory
    }

    protected fun notifyHandlers(detectedFrameData: DetectedFrameData): Boolean {
        var detected = false
        synchronized(handlers) {
            for (handler in handlers) {
                // This uses a non-short-circuit or, so each handler runs even after one returns
                // true. For example, handler results false, true, false give true, and all three
                // are called.
                detected = detected or handler.handleResult(detectedFrameData)
            }
        }
        return detected
    }

}
