/*
 * Scans payment forms from preview frames or a captured JPEG. A step that wants a captured page
 * runs the factory's shared contour detector, as the other workflow scanners do. Otherwise, each
 * frame is first pre-verified; full recognition runs only when the pre-verified form is valid. The
 * form polygon from pre-verification is kept either way, and a result is returned when there are
 * recognized fields or a non-empty polygon. The captured-image path reads the JPEG's size from its
 * bounds and recognizes the whole image, ignoring any finder rect.
 */
package io.gallero.sdk.ui.entity.workflow

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.RectF

import io.gallero.payformscanner.model.PayFormRecognitionResult

import net.syvodor.snap.camera.PreviewBuffer

internal class PayFormWorkflowScanner(
    private val scannersFactory: WorkflowScannersFactory,
    private val step: WorkflowStep,
    context: Context,
    workflowStep: WorkflowStep) : WorkflowScanner(context, workflowStep) {

    override fun scanOnCameraFrame(previewFrame: PreviewBuffer.FrameHandler.Frame): WorkflowStepResult? {
        return if (step.wantsCapturedPage) {
            val requiredAspectRatios =
                scannersFactory.fixRequiredAspectRatios(previewFrame.frameOrientation, step.requiredAspectRatios)
            // fixRequiredAspectRatios returns an empty list, not null, when the step has none. So
            // this always replaces ratios left on the shared detector.
            requiredAspectRatios?.also { scannersFactory.contourDetector.setRequiredAspectRatios(it) }

            scannersFactory.fixRectOfInterest(previewFrame.frameOrientation, previewFrame.visibleRect)
                ?.also { scannersFactory.contourDetector.setRectOfInterest(it) }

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
            // Assigned exactly once in every branch below, which lets it stay a val.
            val recognizeResult: PayFormRecognitionResult?
            var polygon: List<PointF>? = null

            // Pre-verification runs on every frame; recognizeForm below runs only for a form that
            // pre-verification marks valid.
            val detectionResult = scannersFactory.payFormScanner.preVerifyForm(previewFrame.frame,
                previewFrame.width,
                previewFrame.height,
                previewFrame.frameOrientation)

            if (detectionResult != null) {
                recognizeResult = if (detectionResult.form.isValid) {
                    scannersFactory.payFormScanner.recognizeForm(previewFrame.frame,
                        previewFrame.width,
                        previewFrame.height,
                        previewFrame.frameOrientation)
                } else {
                    null
                }

                // The polygon is kept even for an invalid form, so an outline can be reported
                // without any recognized fields.
                polygon = detectionResult.form.polygon
            } else {
                recognizeResult = null
            }

            // Either fields or an outline is enough. An invalid form with a four-point polygon
            // yields a result with a null recognition result. A null pre-verification leaves both
            // values null and returns null.
            if (recognizeResult?.payformFields?.isNotEmpty() == true || polygon?.isNotEmpty() == true) {
                PayFormWorkflowStepResult(
                    step = step,
                    payFormRecognitionResult = recognizeResult,
                    polygon = polygon
                )
            } else {
                null
            }
        }
    }

    override fun scanOnCapturedImage(image: ByteArray, imageOrientation: Int, finderRectF: RectF?): WorkflowStepResult {
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeByteArray(image, 0, image.size , options)

        // finderRectF is not used; recognition covers the whole image.
        val recognizedResult =
            scannersFactory.payFormScanner.recognizeFormJPEG(image, options.outWidth, options.outHeight, imageOrientation)

        // No polygon is passed on this path, and a result is returned even when nothing was
        // recognized.
        return PayFormWorkflowStepResult(
            step = step,
            payFormRecognitionResult = recognizedResult
        )
    }
}
