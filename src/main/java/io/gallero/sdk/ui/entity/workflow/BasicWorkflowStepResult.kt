/*
 * Base step result that holds the step and its optional captured and video-frame pages, and writes
 * them to a Parcel in that order.
 */
package io.gallero.sdk.ui.entity.workflow

import android.os.Parcel
import io.gallero.sdk.persistence.Page
import kotlinx.android.parcel.Parcelize

open class BasicWorkflowStepResult(
    override val step: WorkflowStep,
    override var capturedPage: Page? = null,
    override var videoFramePage: Page? = null

) : WorkflowStepResult(step) {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Absent pages are written as nulls. The barcode subclass writes these same three fields in
     * the same order before its own.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeParcelable(step, flags)
            writeParcelable(capturedPage, flags)
            writeParcelable(videoFramePage, flags)
        }
    }


}
