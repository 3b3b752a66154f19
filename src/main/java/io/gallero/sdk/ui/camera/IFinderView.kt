/*
 * Lets a finder view receive the camera preview size and preview mode.
 */
package io.gallero.sdk.ui.camera

import net.syvodor.snap.camera.CameraPreviewMode

interface IFinderView {
    fun setCameraParameters(previewWidth: Int, previewHeight: Int, cameraPreviewMode: CameraPreviewMode)
}
