/*
 * Parcelable description of one workflow step: prompt texts, accepted page aspect ratios, which
 * page kinds its result should carry, and a serializable handler mapping a result to an optional
 * error.
 */
package io.gallero.sdk.ui.entity.workflow

import android.os.Parcelable

import java.io.Serializable

import net.syvodor.snap.lib.detector.PageAspectRatio

abstract class WorkflowStep(
        open val title: String,
        open val message: String,
        open val requiredAspectRatios: List<PageAspectRatio>,
        open val wantsCapturedPage: Boolean,
        open val wantsVideoFramePage: Boolean,
        open val workflowStepValidation: WorkflowStepValidationHandler<*>
) : Parcelable {
    interface WorkflowStepValidationHandler<T : WorkflowStepResult> : (T) -> WorkflowStepError?, Serializable
}
