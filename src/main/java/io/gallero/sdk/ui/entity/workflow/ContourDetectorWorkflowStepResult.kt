/*
 * Holds what a contour detection workflow step produced: the detected polygon corners, the
 * detection status, a brightness value and the captured and video frame pages.
 */
package io.gallero.sdk.ui.entity.workflow

import android.annotation.SuppressLint
import android.graphics.PointF
import io.gallero.sdk.persistence.Page
import kotlinx.android.parcel.Parcelize
import net.syvodor.snap.lib.detector.DetectionResult

/**
 * The defaults describe a step where nothing was found: an empty polygon, ERROR_NOTHING_DETECTED,
 * zero brightness and no pages.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class ContourDetectorWorkflowStepResult(
        override val step: WorkflowStep,
        val polygon: List<PointF> = listOf(),
        val detectionResult: DetectionResult = DetectionResult.ERROR_NOTHING_DETECTED,
        val brightness: Double = 0.0,
        override var capturedPage: Page? = null,
        override var videoFramePage: Page? = null
) : BasicWorkflowStepResult(step) {
}
