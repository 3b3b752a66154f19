/*
 * Navigator action that makes a DocumentScannerActivity open its camera permission settings,
 * ignoring the argument.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.ui.utils.navigator.Nodes

internal object ActivateCameraPermissionAction : Nodes.Action2<DocumentScannerActivity, Any?> {
    override fun call(activity: DocumentScannerActivity, argument: Any?) {
        activity.openCameraPermissionSettings()
    }
}
