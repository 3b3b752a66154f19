/*
 * Holds what a disability certificate recognition step produced, pairing the step's captured and
 * video frame pages with the recognizer's result.
 */
package io.gallero.sdk.ui.entity.workflow

import android.annotation.SuppressLint
import io.gallero.dcscanner.model.DisabilityCertificateRecognizerResultInfo
import io.gallero.sdk.persistence.Page
import kotlinx.android.parcel.Parcelize

/**
 * Every field except step defaults to null, so a result can exist before recognition yields
 * anything.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class DisabilityCertificateWorkflowStepResult(
        override val step: WorkflowStep,
        override var capturedPage: Page? = null,
        override var videoFramePage: Page? = null,
        val disabilityCertificateInfo: DisabilityCertificateRecognizerResultInfo? = null
) : BasicWorkflowStepResult(step) {
}
