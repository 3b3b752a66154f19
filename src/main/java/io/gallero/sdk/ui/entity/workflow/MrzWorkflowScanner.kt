/*
 * Reads machine-readable zones from preview frames or a captured JPEG. A step that wants a
 * captured page runs the factory's shared contour detector on frames, with orientation-corrected
 * ratios and rect of interest plus the off-center check, and returns a contour result. Otherwise,
 * each frame goes to the MRZ recognizer, using the finder-overlay variant when the frame has a
 * finder rect. Frames keep a result only when recognition succeeded. The captured-image path reads
 * the JPEG's size from its bounds, picks the JPEG recognizer variant the same way, and always
 * returns a result.
 */
package io.gallero.sdk.ui.entity.workflow

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.RectF

import net.syvodor.snap.camera.PreviewBuffer

internal class MrzWorkflowScanner (
    private val scannersFactory: WorkflowScannersFactory,
    private val step: ScanMachineReadableZoneWorkflowStep,
    context: Context,
    workflowStep: WorkflowStep) : WorkflowScanner(context, workflowStep) {

    override fun scanOnCameraFrame(previewFrame: PreviewBuffer.FrameHandler.Frame): WorkflowStepResult? {
        // A page-capture step only detects the page outline on frames; no MRZ is read from them.
        return if (step.wantsCapturedPage) {
            val requiredAspectRatios =
                scannersFactory.fixRequiredAspectRatios(previewFrame.frameOrientation, step.requiredAspectRatios)
            // The setter always runs, because fixRequiredAspectRatios never returns null; an empty
            // list replaces ratios another step left behind.
            requiredAspectRatios?.also { scannersFactory.contourDetector.setRequiredAspectRatios(it) }

            scannersFactory.fixRectOfInterest(previewFrame.frameOrientation, previewFrame.visibleRect)
                ?.also { scannersFactory.contourDetector.setRectOfInterest(it) }

            // polygonF and detectionScore below are read back from the detector after this call.
            val detectionResult = scannersFactory.contourDetector.detect(
                previewFrame.frame,
                previewFrame.width,
                previewFrame.height
            )
            val offCenterDetectionResult =
                scannersFactory.detectOffCenter(step.requiredAspectRatios, previewFrame, detectionResult)

            ContourDetectorWorkflowStepResult(
                step = step,
                detectionResult = offCenterDetectionResult,
                polygon = scannersFactory.contourDetector.polygonF,
                brightness = scannersFactory.contourDetector.detectionScore
            )
        } else {
            val finderRect = previewFrame.finderRect
            // A finder rect selects the overlay variant, which receives that rect.
            val mrzResult = if (finderRect != null) {
                scannersFactory.mrzRecognizer.recognizeMRZWithFinderOverlay(
                    previewFrame.frame,
                    previewFrame.width,
                    previewFrame.height,
                    previewFrame.frameOrientation,
                    finderRect,
                    true)
            } else {
                scannersFactory.mrzRecognizer.recognizeMRZ(
                    previewFrame.frame,
                    previewFrame.width,
                    previewFrame.height,
                    previewFrame.frameOrientation
                )
            }

            // A frame result is emitted only when recognition succeeded and errorCode is -1; any
            // other outcome returns null.
            mrzResult?.takeIf { it.recognitionSuccessful && it.errorCode == -1}?.let {
                    MachineReadableZoneWorkflowStepResult(
                        step = step,
                        mrzResult = it)
                }
        }
    }

    override fun scanOnCapturedImage(image: ByteArray, imageOrientation: Int, finderRectF: RectF?): WorkflowStepResult {
        // Only the bounds are decoded, filling outWidth and outHeight without allocating pixels.
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeByteArray(image, 0, image.size , options)

        val recognizedResult =
            if (finderRectF != null) {
                // The normalized finder is scaled to image pixels, with width and height swapped
                // at 90 or 270 degrees. For example, a top of 0.25 on a 3000x4000 image at 0
                // degrees gives 1000.
                scannersFactory.mrzRecognizer.recognizeMRZJPEGWithFinderOverlay(
                    image, options.outWidth, options.outHeight, imageOrientation,
                    scannersFactory.calculateImageFinderRect(imageOrientation, options, finderRectF), true
                )
            } else {
                scannersFactory.mrzRecognizer.recognizeMRZJPEG(
                    image, options.outWidth, options.outHeight, imageOrientation
                )
            }

        // The result is returned even when recognition failed, unlike the frame path, which
        // filters on recognitionSuccessful and errorCode.
        return MachineReadableZoneWorkflowStepResult(
            step = step,
            mrzResult = recognizedResult
        )
    }
}
