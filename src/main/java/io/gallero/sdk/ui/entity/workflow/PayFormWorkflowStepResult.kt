/*
 * Parcelable result of a pay-form workflow step: the base step with mutable captured and
 * video-frame pages, plus an optional recognition result and polygon points, all defaulting to
 * null.
 */
package io.gallero.sdk.ui.entity.workflow

import android.graphics.PointF
import io.gallero.payformscanner.model.PayFormRecognitionResult
import io.gallero.sdk.persistence.Page
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PayFormWorkflowStepResult(
    override val step: WorkflowStep,
    override var capturedPage: Page? = null,
    override var videoFramePage: Page? = null,
    val payFormRecognitionResult: PayFormRecognitionResult? = null,
    val polygon: List<PointF>? = null
) : BasicWorkflowStepResult(step)
