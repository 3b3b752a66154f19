/*
 * Holds what a machine readable zone step produced: the step, its captured and video frame pages,
 * and the recognition result.
 */
package io.gallero.sdk.ui.entity.workflow

import android.annotation.SuppressLint
import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.persistence.Page
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class MachineReadableZoneWorkflowStepResult(
        override val step: WorkflowStep,
        override var capturedPage: Page? = null,
        override var videoFramePage: Page? = null,
        val mrzResult: MRZRecognitionResult? = null
) : BasicWorkflowStepResult(step) {
}
