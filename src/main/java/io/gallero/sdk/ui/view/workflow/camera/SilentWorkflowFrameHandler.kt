package io.gallero.sdk.ui.view.workflow.camera

import android.content.Context
import io.gallero.sdk.ui.entity.workflow.BasicWorkflowStepResult
import net.syvodor.snap.camera.PreviewBuffer
import net.syvodor.snap.camera.GalleroCameraView

/**
 * The SilentWorkflowFrameHandler is used to detect scanning areas within the video frames.
 *
 * Instead of throwing on an invalid license or a failing detection, it triggers the
 * [WorkflowFrameHandler.ResultHandler]s with [WorkflowFrameHandler.DetectedFrameData.ERROR_LICENSE_INVALID].
 *
 * Use it with PreviewBuffer and add it via [PreviewBuffer.addFrameHandler]
 *
 * @see [WorkflowFrameHandler.ResultHandler] can be added to listen to results from the SilentWorkflowFrameHandler
 */
class SilentWorkflowFrameHandler(context: Context) : WorkflowFrameHandler(context) {

    companion object {
        /**
         * Returns the silent handler typed as the base class, already registered with the camera
         * view's preview buffer.
         */
        fun attach(cameraView: GalleroCameraView): WorkflowFrameHandler {
            val result = SilentWorkflowFrameHandler(cameraView.context)
            cameraView.previewBuffer.addFrameHandler(result)
            return result
        }
    }

    @Synchronized
    override fun handleFrame(previewFrame: PreviewBuffer.FrameHandler.Frame): Boolean {
        if (!isEnabled) {
            return false
        }
        // Checked here before calling super, so an invalid license never reaches the throwing
        // check in the base class.
        if (!galleroSDK.isLicenseValid) {
            return notifyHandlers(
                DetectedFrameData(
                    errorCode = DetectedFrameData.ERROR_LICENSE_INVALID,
                    workflowStepResult = BasicWorkflowStepResult(workflowStep)
                )
            )
        }
        // Any RuntimeException from detection, including a failing scan, reaches the result
        // handlers as ERROR_LICENSE_INVALID instead of propagating to the preview buffer.
        return try {
            super.handleFrame(previewFrame)
        } catch (ex: RuntimeException) {
            notifyHandlers(
                DetectedFrameData(
                    errorCode = DetectedFrameData.ERROR_LICENSE_INVALID,
                    workflowStepResult = BasicWorkflowStepResult(workflowStep)
                )
            )
        }
    }

}
