/*
 * Configures a barcode-scanning workflow step, passing title, message, aspect ratios and validator
 * up to WorkflowStep with both boolean flags fixed false.
 */
package io.gallero.sdk.ui.entity.workflow

import io.gallero.sdk.barcode.entity.BarcodeFormat
import kotlinx.android.parcel.Parcelize
import net.syvodor.snap.lib.detector.PageAspectRatio

/**
 *  Workflow step model to configure barcode scanning.
 */
@Parcelize
data class ScanBarCodeWorkflowStep(
    override val title: String = "",
    override val message: String = "",
    val acceptedCodeTypes: List<BarcodeFormat> = listOf(),
    val finderViewSize: FinderViewSize? = null,
    override val workflowStepValidation: WorkflowStepValidationHandler<BarCodeWorkflowStepResult> =
        object : WorkflowStepValidationHandler<BarCodeWorkflowStepResult> {
            /**
             * The default validator returns null for every result, so it reports no error.
             */
            override fun invoke(result: BarCodeWorkflowStepResult): WorkflowStepError? {
                return null
            }
        }
): WorkflowStep(
    title,
    message,
    finderViewSize?.let {
        // A finder size yields one width-by-height aspect ratio, and a null size yields an empty
        // list.
        listOf(
            PageAspectRatio(it.width, it.height)
        )
    } ?: emptyList(),
    false,
    false,
    workflowStepValidation
)
