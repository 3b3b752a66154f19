/*
 * Navigator action that makes a DocumentScannerActivity request camera permission, ignoring the
 * argument.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.ui.utils.navigator.Nodes

internal object RequestCameraPermissionAction : Nodes.Action2<DocumentScannerActivity, Any?> {
    override fun call(activity: DocumentScannerActivity, argument: Any?) {
        activity.requestCameraPermission()
    }
}
