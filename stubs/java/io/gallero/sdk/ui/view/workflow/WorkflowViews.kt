// Stand-in for the scanner SDK UI's missing overlays of the workflow camera: the finder, shaped by
// the step's required aspect ratio, and the polygon of the page detected in each frame.
package io.gallero.sdk.ui.view.workflow

import android.content.Context
import android.util.AttributeSet
import io.gallero.sdk.ui.camera.FinderOverlayView
import io.gallero.sdk.ui.view.workflow.camera.WorkflowFrameHandler
import net.syvodor.snap.camera.ContourDetectorFrameHandler
import net.syvodor.snap.lib.detector.PageAspectRatio
import net.syvodor.snap.ui.PolygonView

class WorkflowFinderOverlayView(context: Context, attrs: AttributeSet) : FinderOverlayView(context, attrs),
    WorkflowFrameHandler.ResultHandler {

    fun setRequiredAspectRatios(requiredAspectRatios: List<PageAspectRatio>) {
        setFinderAspectRatio(requiredAspectRatios.firstOrNull()?.let { it.height / it.width } ?: 0.0)
    }

    override fun handleResult(detectedFrameData: WorkflowFrameHandler.DetectedFrameData): Boolean = false
}

class WorkflowPolygonView(context: Context, attrs: AttributeSet) : PolygonView(context, attrs),
    WorkflowFrameHandler.ResultHandler {

    fun setStrokeWidth(width: Int) = setStrokeWidth(width.toFloat())

    override fun handleResult(detectedFrameData: WorkflowFrameHandler.DetectedFrameData): Boolean = with(detectedFrameData) {
        handleResult(ContourDetectorFrameHandler.DetectedFrame(detectionResult, polygon, frameOrientation, frameWidth,
            frameHeight, detectionScore, finderRect, requiredAspectRatios))
    }
}
