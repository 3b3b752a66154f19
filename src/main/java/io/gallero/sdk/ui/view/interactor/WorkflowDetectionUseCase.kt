/*
 * Runs the scanner chosen for a workflow step on a captured image, then checks the scan result
 * with that step's own validation. A validation error ends the stream with InvalidDetectionResult.
 * A passing result is emitted. An IOException is logged and forwarded as the error.
 */
package io.gallero.sdk.ui.view.interactor

import android.graphics.RectF
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.gallero.sdk.ui.entity.workflow.WorkflowScannersFactory
import io.gallero.sdk.ui.entity.workflow.WorkflowStep
import io.gallero.sdk.ui.entity.workflow.WorkflowStepError
import io.gallero.sdk.ui.entity.workflow.WorkflowStepResult
import java.io.IOException
import javax.inject.Inject
import net.syvodor.snap.util.log.LoggerProvider

class WorkflowDetectionUseCase @Inject constructor(
    private val workflowScannersFactory: WorkflowScannersFactory
) {

    fun detect(currentStep: WorkflowStep, image: ByteArray,
               imageOrientation: Int, finderRectF: RectF?): Flowable<WorkflowStepResult> =
        Flowable.create({ e ->
            try {
                val scanner = workflowScannersFactory.scannerForStep(currentStep)
                val scanResult = scanner.scanOnCapturedImage(image, imageOrientation, finderRectF)
                // The validation is cast to a function from result to nullable error, and a null
                // return means the result is accepted.
                val error: WorkflowStepError? = (currentStep.workflowStepValidation as (WorkflowStepResult) -> WorkflowStepError?).invoke(scanResult)
                if (error != null) {
                    e.onError(InvalidDetectionResult(error))
                } else {
                    e.onNext(scanResult)
                }
            } catch (throwable: IOException) {
                LoggerProvider.getLogger().logException(throwable)
                e.onError(throwable)
            }
            // This also runs after onError, but the emitter ignores a second terminal event, so
            // subscribers see either the error or the result followed by completion.
            e.onComplete()
        }, BackpressureStrategy.DROP)

    /**
     * This carries the step error to subscribers, with its localizedDescription as the exception
     * message.
     */
    class InvalidDetectionResult(val workflowStepError: WorkflowStepError)
        : RuntimeException(workflowStepError.localizedDescription)
}
