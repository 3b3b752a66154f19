// Stand-in for the scanner SDK UI's missing workflow model: the ordered steps of a multi-step scan
// and the step kinds besides the barcode step (which is in src/main/java). Each step accepts every
// result unless given its own validation.
package io.gallero.sdk.ui.entity.workflow

import kotlinx.android.parcel.Parcelize
import android.os.Parcelable
import net.syvodor.snap.lib.detector.PageAspectRatio

@Parcelize
data class Workflow(val steps: List<WorkflowStep> = emptyList()) : Parcelable

private class AcceptAll<T : WorkflowStepResult> : WorkflowStep.WorkflowStepValidationHandler<T> {
    override fun invoke(result: T): WorkflowStepError? = null
}

@Parcelize
data class ScanDocumentPageWorkflowStep(
    override val title: String = "",
    override val message: String = "",
    override val requiredAspectRatios: List<PageAspectRatio> = emptyList(),
    override val wantsCapturedPage: Boolean = true,
    override val wantsVideoFramePage: Boolean = false,
    override val workflowStepValidation: WorkflowStepValidationHandler<ContourDetectorWorkflowStepResult> = AcceptAll()
) : WorkflowStep(title, message, requiredAspectRatios, wantsCapturedPage, wantsVideoFramePage, workflowStepValidation)

@Parcelize
data class ScanMachineReadableZoneWorkflowStep(
    override val title: String = "",
    override val message: String = "",
    override val requiredAspectRatios: List<PageAspectRatio> = emptyList(),
    override val wantsCapturedPage: Boolean = false,
    override val wantsVideoFramePage: Boolean = false,
    override val workflowStepValidation: WorkflowStepValidationHandler<MachineReadableZoneWorkflowStepResult> = AcceptAll()
) : WorkflowStep(title, message, requiredAspectRatios, wantsCapturedPage, wantsVideoFramePage, workflowStepValidation)

@Parcelize
data class ScanPayFormWorkflowStep(
    override val title: String = "",
    override val message: String = "",
    override val requiredAspectRatios: List<PageAspectRatio> = emptyList(),
    override val wantsCapturedPage: Boolean = false,
    override val wantsVideoFramePage: Boolean = false,
    override val workflowStepValidation: WorkflowStepValidationHandler<PayFormWorkflowStepResult> = AcceptAll()
) : WorkflowStep(title, message, requiredAspectRatios, wantsCapturedPage, wantsVideoFramePage, workflowStepValidation)

@Parcelize
data class ScanDisabilityCertificateWorkflowStep(
    override val title: String = "",
    override val message: String = "",
    override val requiredAspectRatios: List<PageAspectRatio> = emptyList(),
    override val wantsCapturedPage: Boolean = false,
    override val wantsVideoFramePage: Boolean = false,
    override val workflowStepValidation: WorkflowStepValidationHandler<DisabilityCertificateWorkflowStepResult> = AcceptAll()
) : WorkflowStep(title, message, requiredAspectRatios, wantsCapturedPage, wantsVideoFramePage, workflowStepValidation)
