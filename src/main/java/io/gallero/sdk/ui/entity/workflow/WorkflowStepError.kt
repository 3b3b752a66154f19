/*
 * Step error holding a code, display text and a dialog-or-toast display mode.
 */
package io.gallero.sdk.ui.entity.workflow

class WorkflowStepError(val errorWithCode: Int, val localizedDescription: String, val showMode: ShowMode) {
    enum class ShowMode {
        DIALOG,
        TOAST
    }
}
