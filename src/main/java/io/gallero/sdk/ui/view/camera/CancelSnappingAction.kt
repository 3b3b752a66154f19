/*
 * Navigator action that cancels snapping on a DocumentScannerActivity; the argument is ignored.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.ui.utils.navigator.Nodes

internal object CancelSnappingAction : Nodes.Action2<DocumentScannerActivity, Any?> {
    override fun call(activity: DocumentScannerActivity, argument: Any?) {
        activity.cancelSnapping()
    }
}
