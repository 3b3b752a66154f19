/*
 * Detects document page outlines for a page step. Each preview frame sets orientation-corrected
 * aspect ratios and rect of interest on the factory's shared contour detector, runs detection, and
 * passes the verdict through the off-center check. The outcome is wrapped with the detected
 * polygon and score. Captured images are not analyzed at all.
 */
package io.gallero.sdk.ui.entity.workflow

import android.content.Context
import android.graphics.RectF

import net.syvodor.snap.camera.PreviewBuffer

internal class DocumentPageWorkflowScanner (
    private val scannersFactory: WorkflowScannersFactory,
    private val step: ScanDocumentPageWorkflowStep,
    context: Context,
    workflowStep: WorkflowStep
    ) : WorkflowScanner(context, workflowStep) {

    /**
     * Unlike the other workflow scanners, this never returns null: every frame yields a result,
     * carrying whatever verdict detection gave.
     */
    override fun scanOnCameraFrame(previewFrame: PreviewBuffer.FrameHandler.Frame): WorkflowStepResult {
        val requiredAspectRatios =
            scannersFactory.fixRequiredAspectRatios(previewFrame.frameOrientation, step.requiredAspectRatios)
        requiredAspectRatios?.also { scannersFactory.contourDetector.setRequiredAspectRatios(it) }

        scannersFactory.fixRectOfInterest(previewFrame.frameOrientation, previewFrame.visibleRect)
            ?.also { scannersFactory.contourDetector.setRectOfInterest(it) }

        val detectionResult = scannersFactory.contourDetector.detect(
            previewFrame.frame, previewFrame.width, previewFrame.height)
        val offCenterDetectionResult =
            scannersFactory.detectOffCenter(step.requiredAspectRatios, previewFrame, detectionResult)
        return ContourDetectorWorkflowStepResult(
            step = step,
            detectionResult = offCenterDetectionResult,
            polygon = scannersFactory.contourDetector.polygonF,
            brightness = scannersFactory.contourDetector.detectionScore
        )
    }

    override fun scanOnCapturedImage(image: ByteArray, imageOrientation: Int, finderRectF: RectF?): WorkflowStepResult {
        // The image, orientation and finder are ignored; the result carries only the step.
        return ContourDetectorWorkflowStepResult(step = step)
    }
}
