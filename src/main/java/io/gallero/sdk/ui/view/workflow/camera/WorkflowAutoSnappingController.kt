/*
 * Turns detection results into auto-snap triggers. Constructing it registers an inner result
 * handler on the given WorkflowFrameHandler. That handler posts onDetectionOK to the main thread
 * only when four conditions hold: capturing is on, the step wants a captured page, detection is
 * acceptable, and the capture interval has passed since the last qualifying frame.
 */
package io.gallero.sdk.ui.view.workflow.camera

import android.os.SystemClock
import net.syvodor.snap.camera.AutoSnappingController
import net.syvodor.snap.camera.GalleroCameraView
import net.syvodor.snap.lib.detector.DetectionResult

class WorkflowAutoSnappingController(cameraView: GalleroCameraView, workflowFrameHandler: WorkflowFrameHandler) :
    AutoSnappingController(cameraView, workflowFrameHandler) {

    companion object {
        fun attach(
            cameraView: GalleroCameraView,
            workflowFrameHandler: WorkflowFrameHandler
        ): WorkflowAutoSnappingController {
            return WorkflowAutoSnappingController(cameraView, workflowFrameHandler)
        }
    }

    init {
        // Registration happens here, so attach only needs to construct. The frame handler must
        // still be added to a preview buffer to receive frames.
        workflowFrameHandler.addResultHandler(DetectionHandler())
    }

    inner class DetectionHandler : WorkflowFrameHandler.ResultHandler {
        override fun handleResult(detectedFrameData: WorkflowFrameHandler.DetectedFrameData): Boolean {
            logger.logMethod()
            val detectionResult = detectedFrameData.detectionResult
            if (capturing.get()) {
                val workflowStepResult = detectedFrameData.workflowStepResult
                // Frames without a step result never trigger a snap
                if (workflowStepResult != null) {
                    if (workflowStepResult.step.wantsCapturedPage && checkDetectionResult(detectionResult)) {
                        if (SystemClock.elapsedRealtime() - lastCapture > captureInterval.get()) {
                            // The first qualifying frame only sets lastCapture and posts nothing.
                            // For example, with a 1000 ms interval, OK frames at t, t+500 and
                            // t+1200 give no snap, a skip, then a snap at t+1200.
                            if (lastCapture != 0L) {
                                postDetectionOK()
                            }
                            lastCapture = SystemClock.elapsedRealtime()
                        }
                    }
                }
            }
            // Always false, so this handler never counts a frame as detected in notifyHandlers.
            return false
        }

        private fun checkDetectionResult(detectionResult: DetectionResult): Boolean {
            return detectionResult == DetectionResult.OK
                    || ignoreBadAspectRatio && detectionResult == DetectionResult.OK_BUT_BAD_ASPECT_RATIO
        }

        private fun postDetectionOK() {
            mainThreadHandler.post { onDetectionOK() }
        }

    }

}
