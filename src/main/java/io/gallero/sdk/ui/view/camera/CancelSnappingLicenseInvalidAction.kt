/*
 * Navigator action that cancels snapping on a DocumentScannerActivity for an invalid license,
 * ignoring the argument.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.ui.utils.navigator.Nodes

internal object CancelSnappingLicenseInvalidAction : Nodes.Action2<DocumentScannerActivity, Any?> {
    override fun call(activity: DocumentScannerActivity, argument: Any?) {
        activity.cancelSnappingLicenseInvalid()
    }
}
