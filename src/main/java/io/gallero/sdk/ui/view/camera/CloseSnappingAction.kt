/*
 * Navigator action that closes snapping; its argument must be a CameraPresenter.CloseSnapping, or
 * the cast throws.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.ui.utils.navigator.Nodes

internal object CloseSnappingAction : Nodes.Action2<DocumentScannerActivity, Any?> {
    override fun call(activity: DocumentScannerActivity, argument: Any?) {
        activity.closeSnapping(argument as CameraPresenter.CloseSnapping)
    }
}
