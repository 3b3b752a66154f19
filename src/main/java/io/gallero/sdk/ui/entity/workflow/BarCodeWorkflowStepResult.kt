/*
 * Workflow step result that adds a list of barcode scanning results to the step and its pages, and
 * writes itself to and reads itself from an Android Parcel. writeToParcel and CREATOR must agree
 * on field order: step, captured page, video frame page, then the barcode count followed by each
 * result.
 */
package io.gallero.sdk.ui.entity.workflow

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.persistence.Page
import kotlinx.android.parcel.Parcelize

data class BarCodeWorkflowStepResult(
    override val step: WorkflowStep,
    override var capturedPage: Page? = null,
    override var videoFramePage: Page? = null,
    val barcodeResults: List<BarcodeScanningResult>
) : BasicWorkflowStepResult(step) {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeParcelable(step, flags)
            writeParcelable(capturedPage, flags)
            writeParcelable(videoFramePage, flags)
            // The count is written first so that createFromParcel knows how many results to read
            // back; for example, two results write 2 and then two parcelables.
            writeInt(barcodeResults.size)
            barcodeResults.forEach { barcodeResult ->
                writeParcelable(
                    barcodeResult,
                    flags
                )
            }
        }
    }

    /**
     * Reads what writeToParcel writes, in the same order.
     */
    companion object CREATOR : Parcelable.Creator<BarCodeWorkflowStepResult> {
        override fun createFromParcel(parcel: Parcel): BarCodeWorkflowStepResult {
            val classLoader = BarCodeWorkflowStepResult::class.java.classLoader
            return BarCodeWorkflowStepResult(
                parcel.readParcelable<WorkflowStep>(classLoader)!!,
                parcel.readParcelable<Page>(classLoader),
                parcel.readParcelable<Page>(classLoader),
                List(parcel.readInt()) { parcel.readParcelable<BarcodeScanningResult>(classLoader)!! }
            )
        }

        override fun newArray(size: Int): Array<BarCodeWorkflowStepResult?> = arrayOfNulls(size)
    }

}
