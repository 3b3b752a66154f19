/*
 * Reads disability certificates from preview frames or from a captured JPEG. A step that wants a
 * captured page runs the shared contour detector on frames, the same way the other workflow
 * scanners do. Otherwise, each frame goes to the certificate scanner and yields a result only on
 * success. For a captured image, a document polygon is built first: from the finder rect when one
 * is given, else from contour detection on the whole JPEG. The image is then cut to that polygon,
 * recognized as a bitmap, and the bitmap is recycled.
 */
package io.gallero.sdk.ui.entity.workflow

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF

import net.syvodor.snap.camera.PreviewBuffer

internal class DcWorkflowScanner(
    private val scannersFactory: WorkflowScannersFactory,
    private val step: WorkflowStep,
    context: Context,
    workflowStep: WorkflowStep) : WorkflowScanner(context, workflowStep) {

    override fun scanOnCameraFrame(previewFrame: PreviewBuffer.FrameHandler.Frame): WorkflowStepResult? {
        return if (step.wantsCapturedPage) {
            val requiredAspectRatios =
                scannersFactory.fixRequiredAspectRatios(previewFrame.frameOrientation, step.requiredAspectRatios)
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
            // Recognition runs on the raw frame with its orientation; no finder rect or rect of
            // interest is passed here.
            val dcInfo = scannersFactory.dcScanner.recognizeDC(
                previewFrame.frame,
                previewFrame.width,
                previewFrame.height,
                previewFrame.frameOrientation
            )
            // A null or unsuccessful recognition returns null, so only successful frames produce a
            // result.
            if (dcInfo != null && dcInfo.recognitionSuccessful) {
                DisabilityCertificateWorkflowStepResult(
                    step = step,
                    disabilityCertificateInfo = dcInfo)
            } else {
                null
            }
        }
    }

    override fun scanOnCapturedImage(image: ByteArray, imageOrientation: Int, finderRectF: RectF?): WorkflowStepResult {
        val documentPolygon = finderRectF?.let {
           // The copy keeps the caller's finderRectF unchanged, because mapRect below rewrites the
           // rect in place.
           val right = RectF(it)
            val matrix = Matrix().apply {
                // The rotation pivots on the rect's own center, so at 90 degrees width and height
                // trade places. For example, (0.1, 0.3, 0.9, 0.7) maps to (0.3, 0.1, 0.7, 0.9).
                setRotate(
                    imageOrientation.toFloat(),
                    right.centerX(),
                    right.centerY())
            }

            matrix.mapRect(right)

            // Corners are added clockwise: top-left, top-right, bottom-right, bottom-left.
            ArrayList<PointF>().apply {
                add(PointF(right.left, right.top))
                add(PointF(right.right, right.top))
                add(PointF(right.right, right.bottom))
                add(PointF(right.left, right.bottom))
            }
        } ?: run {
            scannersFactory.fixRequiredAspectRatios(imageOrientation, step.requiredAspectRatios)?.let {
                scannersFactory.contourDetector.setRequiredAspectRatios(it)
            }
            scannersFactory.contourDetector.detect(image)
            scannersFactory.contourDetector.polygonF
        }

        val documentImage = scannersFactory.contourDetector.processImageF(image, documentPolygon, 0)
        // The bitmap is recognized with the original image orientation.
        val dcInfo = scannersFactory.dcScanner.recognizeDCBitmap(documentImage, imageOrientation)
        // Frees the bitmap's pixels, so documentImage must not be touched after this line.
        documentImage.recycle()

        // Always returns a result, even if recognition failed, unlike the frame path.
        return DisabilityCertificateWorkflowStepResult(
            step = step,
            disabilityCertificateInfo = dcInfo
        )
    }
}
