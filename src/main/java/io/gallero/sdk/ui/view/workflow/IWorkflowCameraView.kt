/*
 * Defines the contract for a workflow camera screen. The view is configured through setters and
 * reports user actions and camera events through a Listener. Its inputs are a State of RxJava
 * processors that other code pushes values into. Signals and one-off errors use PublishProcessors,
 * while flags and the current step use BehaviorProcessors, so a late subscriber still gets the
 * latest value.
 */
package io.gallero.sdk.ui.view.workflow

import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor
import io.gallero.sdk.ui.entity.workflow.WorkflowStep
import io.gallero.sdk.ui.entity.workflow.WorkflowStepError
import io.gallero.sdk.ui.entity.workflow.WorkflowStepResult
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.workflow.camera.WorkflowFrameHandler
import net.syvodor.snap.camera.CameraPreviewMode

interface IWorkflowCameraView : StatelessView<IWorkflowCameraView.State> {

    /**
     * Each construction creates new processors, so two States share streams only when the same
     * processor objects are passed in.
     */
    data class State(
        val cameraOpened: PublishProcessor<Signal> = PublishProcessor.create(),
        val cameraClosed: PublishProcessor<Signal> = PublishProcessor.create(),
        val cameraPermissionGranted: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false),
        val flash: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false),
        val pictureProcessing: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false),
        val currentStep: BehaviorProcessor<WorkflowStep> = BehaviorProcessor.create(),
        val workflowResult: BehaviorProcessor<WorkflowStepResult> = BehaviorProcessor.create(),
        val workflowStepError: PublishProcessor<WorkflowStepError> = PublishProcessor.create(),
        val errorProcessing: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
    ) {
        companion object {

            /**
             * This instance is shared and mutable, so every reader gets the same processors until
             * reset runs.
             */
            var DEFAULT = State()

            /**
             * Replaces DEFAULT with fresh processors. Anyone still holding or subscribed to the
             * previous instance keeps the old streams and misses values pushed to the new ones.
             */
            fun reset() {
                DEFAULT = State()
            }
        }
    }

    interface Listener {
        fun onCancelClicked()
        fun onFlashClicked()
        fun onLicenseInvalid()
        fun pageSnapped(image: ByteArray, imageOrientation: Int)
        fun onCameraOpened()
        fun onActivateCameraPermission()
        fun checkCameraPermission()
        fun onNewDetectionResult(detectedFrameData: WorkflowFrameHandler.DetectedFrameData)
        fun onErrorDialogClosed()

        companion object {
            // A do-nothing listener, so callers can invoke callbacks without a null check.
            val NULL = object : Listener {
                override fun onCancelClicked() {}
                override fun onFlashClicked() {}
                override fun onLicenseInvalid() {}
                override fun pageSnapped(image: ByteArray, imageOrientation: Int) {
                }

                override fun onCameraOpened() {
                }

                override fun onActivateCameraPermission() {
                }

                override fun checkCameraPermission() {
                }

                override fun onNewDetectionResult(detectedFrameData: WorkflowFrameHandler.DetectedFrameData) {
                }

                override fun onErrorDialogClosed() {
                }
            }
        }
    }

    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode)
    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)
    fun setIgnoreBadAspectRatio(ignoreBadAspectRatio: Boolean)
    fun setListener(listener: Listener)
}
