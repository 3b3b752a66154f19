/*
 * Declares the contract for a barcode camera view. Its state is a set of Rx processors that a
 * caller pushes camera and permission events through. The view reports user and scanner events
 * back through a Listener set with setListener. Orientation and accepted barcode formats are
 * configured through the remaining setters.
 */
package io.gallero.sdk.ui.view.barcode

import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

interface IBarcodeCameraView : StatelessView<IBarcodeCameraView.State> {

    /**
     * Each State() call builds fresh processors. The two Publish ones deliver signals only to
     * subscribers present when a signal is emitted. The two Behavior ones start at false and
     * replay their latest value to anyone who subscribes later.
     */
    data class State(
            val cameraOpened: PublishProcessor<Signal> = PublishProcessor.create(),
            val cameraClosed: PublishProcessor<Signal> = PublishProcessor.create(),
            val cameraPermissionGranted: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false),
            val flash: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
    ) {
        companion object {
            /**
             * This is one shared instance, so every user of DEFAULT pushes to and reads from the
             * same four processors.
             */
            val DEFAULT: State = State()
        }
    }

    interface Listener {
        companion object {
            /**
             * A no-op Listener, usable wherever a non-null listener is needed but no events should
             * be handled.
             */
            val NULL: Listener = object : Listener {
                override fun onCameraOpened() {}
                override fun onCancelClicked() {}
                override fun onFlashClicked() {}
                override fun barcodeScanned(recognitionResult: BarcodeScanningResult?) {}
                override fun onActivateCameraPermission() {}
                override fun checkCameraPermission() {}
            }
        }

        fun onCameraOpened()
        fun onCancelClicked()
        fun onFlashClicked()
        /**
         * The result is nullable, so implementations must handle a call that carries no scan
         * result.
         */
        fun barcodeScanned(recognitionResult: BarcodeScanningResult?)
        fun onActivateCameraPermission()
        fun checkCameraPermission()
    }

    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)

    fun setListener(listener: Listener)

    fun setBarcodeFormatsFilter(barcodeFormats: List<BarcodeFormat>)
}
