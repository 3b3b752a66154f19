/*
 * Produces barcode workflow results from live preview frames and from a finished captured image.
 * On the frame path, a step that wants a captured page only has its page outline detected: the
 * factory's shared contour detector gets orientation-corrected aspect ratios and rect of interest,
 * then the off-center check adjusts its verdict. Otherwise, the shared barcode detector is
 * filtered to the step's accepted code types and decodes the frame, limited to the finder rect
 * when there is one. The captured-image path first reads only the JPEG's bounds to get its pixel
 * size, then decodes the same way. Each call sets the detector options it relies on, because the
 * detectors are shared factory state.
 */
package io.gallero.sdk.ui.entity.workflow

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.RectF

import net.syvodor.snap.camera.PreviewBuffer

internal class BarcodeWorkflowScanner(

    private val scannersFactory: WorkflowScannersFactory,
    private val step: ScanBarCodeWorkflowStep,
    context: Context,
    workflowStep: WorkflowStep) : WorkflowScanner(context, workflowStep) {

    override fun scanOnCameraFrame(previewFrame: PreviewBuffer.FrameHandler.Frame): WorkflowStepResult? {

        // When the step wants a captured page, this frame is only checked for a page outline and
        // no barcode is decoded from it.
        return if (step.wantsCapturedPage) {
            // fixRequiredAspectRatios returns an empty list rather than null when the step has no
            // ratios. So the setter below always runs and replaces any ratios another step left on
            // the shared detector.
            val requiredAspectRatios =
                scannersFactory.fixRequiredAspectRatios(previewFrame.frameOrientation, step.requiredAspectRatios)
            requiredAspectRatios?.also { scannersFactory.contourDetector.setRequiredAspectRatios(it) }

            // A null visibleRect gives null here, so the detector keeps whatever rect of interest
            // was set before.
            scannersFactory.fixRectOfInterest(previewFrame.frameOrientation, previewFrame.visibleRect)
                ?.also { scannersFactory.contourDetector.setRectOfInterest(it) }

            // Must run before polygonF and detectionScore are read below, since both are read back
            // from the detector after this call.
            val detectionResult = scannersFactory.contourDetector.detect(
                previewFrame.frame,
                previewFrame.width,
                previewFrame.height
            )
            // The verdict only changes when the frame has a non-empty finder rect and detection is
            // one of the OK variants. It becomes OK_OFF_CENTER if the outline overshoots the
            // finder by more than the outer threshold, or OK_BUT_TOO_SMALL if ratios are required
            // and it sits inside by more than the inner threshold.
            val offCenterDetectionResult =
                scannersFactory.detectOffCenter(step.requiredAspectRatios, previewFrame, detectionResult)
            ContourDetectorWorkflowStepResult(
                step = step,
                detectionResult = offCenterDetectionResult,
                polygon = scannersFactory.contourDetector.polygonF,
                brightness = scannersFactory.contourDetector.detectionScore
            )
        } else {
            // Set on every frame because the detector instance is shared by all scanners the
            // factory builds.
            scannersFactory.barcodeDetector.setBarcodeFormatsFilter(step.acceptedCodeTypes)
            val finderRect = previewFrame.finderRect
            val recognizedBarcode =
                if (finderRect != null) {
                    scannersFactory.barcodeDetector.decodeWithState(
                        previewFrame.frame,
                        previewFrame.width,
                        previewFrame.height,
                        previewFrame.frameOrientation,
                        finderRect
                    )
                } else {
                    scannersFactory.barcodeDetector.decodeWithState(
                        previewFrame.frame,
                        previewFrame.width,
                        previewFrame.height,
                        previewFrame.frameOrientation
                    )
                }

            // A frame with no decoded barcode yields null instead of a result with an empty list.
            recognizedBarcode?.let { BarCodeWorkflowStepResult(
                step = step,
                barcodeResults = listOf(recognizedBarcode)) }
        }

    }

    override fun scanOnCapturedImage(
        image: ByteArray,
        imageOrientation: Int,
        finderRectF: RectF?): WorkflowStepResult {

        // With inJustDecodeBounds, decodeByteArray allocates no pixels and only fills outWidth and
        // outHeight, which the decoders below need.
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeByteArray(image, 0, image.size , options)

        scannersFactory.barcodeDetector.setBarcodeFormatsFilter(step.acceptedCodeTypes)
        val recognizedBarcode =
            if (finderRectF != null) {
                // The normalized finder is scaled to pixels, with width and height swapped for 90
                // or 270 degrees. For a 4000x3000 image at 90, a left of 0.1 becomes 0.1 × 3000 =
                // 300.
                scannersFactory.barcodeDetector.decodeWithState(
                    image, options.outWidth, options.outHeight, imageOrientation,
                    scannersFactory.calculateImageFinderRect(imageOrientation, options, finderRectF)
                )
            } else {
                scannersFactory.barcodeDetector.decodeWithState(
                    image, options.outWidth, options.outHeight, imageOrientation
                )
            }

        // Unlike the frame path, this always returns a result, with an empty list when nothing was
        // decoded.
        return BarCodeWorkflowStepResult(
            step = step,
            barcodeResults = recognizedBarcode?.let { listOf(it) } ?: emptyList()
        )
    }
}
