/*
 * Defines the contract of an MRZ camera view. The state is a set of Rx processors that the view
 * feeds and observers subscribe to. User actions and camera events go out through Listener
 * callbacks. The camera orientation mode is set from outside.
 */
package io.gallero.sdk.ui.view.mrz

import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor
import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

interface IMRZCameraView : StatelessView<IMRZCameraView.State> {

    interface Listener {

        fun onActivateCameraPermission()

        fun onFlashClicked()

        fun onCancelClicked()

        fun checkCameraPermission()

        fun onCameraOpened()

        fun mrzCodeScanned(recognitionResult: MRZRecognitionResult?)

        companion object {
            // This no-op listener lets an implementation hold a non-null listener until
            // setListener is called.
            val NULL: Listener = object : Listener {
                override fun mrzCodeScanned(recognitionResult: MRZRecognitionResult?) {
                }

                override fun onCameraOpened() {
                }

                override fun checkCameraPermission() {
                }

                override fun onCancelClicked() {
                }

                override fun onFlashClicked() {
                }

                override fun onActivateCameraPermission() {
                }
            }
        }
    }

    /**
     * The open and closed signals are PublishProcessors, so only current subscribers receive them.
     * Permission and flash are BehaviorProcessors, so each new subscriber first gets the latest
     * value, which starts as false.
     */
    data class State(

            val cameraOpened: PublishProcessor<Signal> = PublishProcessor.create(),

            val cameraClosed: PublishProcessor<Signal> = PublishProcessor.create(),

            val cameraPermissionGranted: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false),

            val flash: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
    ) {

        companion object {

            /**
             * This single State is built once, so every user of DEFAULT shares the same processors
             * and their current values.
             */
            val DEFAULT = State()
        }
    }

    fun setListener(listener: Listener)

    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)
}
