/*
 * Contract for a step scanner that turns a live preview frame (possibly yielding null) or a
 * captured image into a step result.
 */
package io.gallero.sdk.ui.entity.workflow

import android.content.Context
import android.graphics.RectF

import net.syvodor.snap.camera.PreviewBuffer

abstract class WorkflowScanner(val context: Context, step: WorkflowStep) {

    abstract fun scanOnCameraFrame(previewFrame: PreviewBuffer.FrameHandler.Frame): WorkflowStepResult?

    abstract fun scanOnCapturedImage(image: ByteArray, imageOrientation: Int, finderRectF: RectF?): WorkflowStepResult

}
