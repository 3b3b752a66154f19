/*
 * Defines the contract for a camera screen: the view is driven by a State built from RxJava
 * processors, and it reports user actions and camera events back through a Listener. State mixes
 * one-shot event streams for camera open and close with value streams that each hold a current
 * flag or count. A companion object keeps one shared, replaceable default State. The setters
 * adjust the camera preview before or while it runs.
 */
package io.gallero.sdk.ui.view.camera

import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import net.syvodor.snap.camera.CameraPreviewMode

interface ICameraView : StatelessView<ICameraView.State> {

    /**
     * PublishProcessor fields pass on only events emitted after a subscriber joins.
     * BehaviorProcessor fields replay their latest value, starting from the given default, to
     * every new subscriber, so a late subscriber still sees, for example, flash off and a page
     * count of 0.
     */
    data class State(
            val cameraOpened: PublishProcessor<Signal> = PublishProcessor.create(),
            val cameraClosed: PublishProcessor<Signal> = PublishProcessor.create(),
            val snappedPages: MutableList<Page> = ArrayList(),
            val cameraPermissionGranted: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false),
            val autoSnapping: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(true),
            val flash: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false),
            val pictureProcessing: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false),
            val multiPage: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false),
            val snappedPagesCount: BehaviorProcessor<Int> = BehaviorProcessor.createDefault(0),
            val showStartupMessage: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
    ) {
        companion object {
            /**
             * A single mutable instance in the companion, so every caller using State.DEFAULT
             * shares the same processors and page list.
             */
            var DEFAULT = State()

            /**
             * Swaps in a new State with fresh processors and an empty list; subscribers still
             * attached to the old instance get nothing from the new one.
             */
            fun reset() {
                DEFAULT = State()
            }
        }
    }


    interface Listener {
        fun onCameraOpened()
        fun onSavePagesClicked()
        fun onCancelClicked()
        fun onFlashClicked()
        fun onAutoSnappingClicked()
        fun onMultiPageClicked()
        fun checkCameraPermission()
        fun onActivateCameraPermission()
        fun pageSnapped(image: ByteArray, imageOrientation: Int)
        fun onLicenseInvalid()

        companion object {
            // A listener whose every callback does nothing, usable wherever a Listener is needed
            // but no real one is set.
            val NULL = object : Listener {
                override fun onSavePagesClicked() {}
                override fun onCancelClicked() {}
                override fun onFlashClicked() {}
                override fun onAutoSnappingClicked() {}
                override fun onMultiPageClicked() {}
                override fun onCameraOpened() {}
                override fun checkCameraPermission() {}
                override fun onActivateCameraPermission() {}
                override fun pageSnapped(image: ByteArray, imageOrientation: Int) {}
                override fun onLicenseInvalid() {}

            }
        }
    }

    fun setListener(listener: Listener)
    fun setIgnoreBadAspectRatio(ignoreBadAspectRatio: Boolean)
    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)
    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode)
}
