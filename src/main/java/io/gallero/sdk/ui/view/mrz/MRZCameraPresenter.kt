/*
 * Drives the MRZ camera screen: on resume it becomes the view's listener, creates the default
 * state the first time, and copies any flash value set through setFlashEnabled into that state.
 * The state's cameraOpened stream is turned into a camera permission check on the background
 * scheduler, and the result is pushed back into cameraPermissionGranted. A denied result also
 * sends a permission-request navigation. Pause emits cameraClosed and drops the subscriptions, so
 * each resume wires them up again. The view's cancel, flash, settings and scan callbacks map to
 * navigator destinations.
 */
package io.gallero.sdk.ui.view.mrz

import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.ui.di.BackgroundTaskScheduler
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase

import javax.inject.Inject

/**
 * Presenter layer for the MRZ camera view.
 */
class MRZCameraPresenter @Inject constructor(
    checkCameraPermissionUseCase: CheckCameraPermissionUseCase?,
    private val navigator: Navigator,
    @BackgroundTaskScheduler private val backgroundTaskScheduler: Scheduler
) : CrossViewStatePresenter<IMRZCameraView.State, IMRZCameraView>(),
    IMRZCameraView.Listener {

    var checkCameraPermissionUseCase: CheckCameraPermissionUseCase? = checkCameraPermissionUseCase

    override fun resume(view: IMRZCameraView) {
        super.resume(view)

        view.setListener(this)

        // The default state and the configured flash value are applied only when no state exists
        // yet.
        if (state == null) {
            updateState(IMRZCameraView.State.DEFAULT)
            flashConfiguration?.let {
                state?.flash?.onNext(it)
            }
        }

        // The subscription has to be in place before the emission below, or that first
        // cameraOpened signal would be missed and no permission check would run.
        subscriptions.add(
            state!!.cameraOpened
                .observeOn(backgroundTaskScheduler)
                .flatMap { checkCameraPermissionUseCase?.checkCameraPermission() }
                .subscribe { granted ->
                    if (!granted) {
                        navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
                    }

                    state?.cameraPermissionGranted?.onNext(granted)
                }
        )

        state?.cameraOpened?.onNext(Signal.signal())
    }

    override fun pause() {
        super.pause()
        state?.cameraClosed?.onNext(Signal.signal())
        // CompositeDisposable.clear disposes what it holds but stays usable, so the next resume
        // can add to it again.
        subscriptions.clear()
        checkCameraPermissionUseCase = null
    }

    override fun onActivateCameraPermission() {
        navigator.navigate(NAVIGATE_CAMERA_PERMISSION_SETTINGS)
    }

    override fun onCancelClicked() {
        subscriptions.clear()
        navigator.navigate(NAVIGATE_CANCEL_SNAPPING)
    }

    override fun onFlashClicked() {
        // Inverts the current flash value, for example true becomes false, and the view applies it
        // once the camera is open.
        state?.flash?.onNext(state?.flash?.value?.not()!!)
    }

    override fun mrzCodeScanned(recognitionResult: MRZRecognitionResult?) {
        // A null result is ignored, and so is any error code other than 1 or -1.
        recognitionResult?.let {
            when {
                recognitionResult.errorCode == 1 -> {
                    subscriptions.clear()
                    navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)
                }
                recognitionResult.errorCode == -1 -> {
                    // Unsuccessful recognitions cause no navigation, so the view keeps receiving
                    // frames.
                    if (recognitionResult.recognitionSuccessful) {
                        navigator.navigate(MRZCodeScanned(recognitionResult))
                    }
                }
            }
        }
    }

    override fun checkCameraPermission() {
        // Same handling as the resume pipeline, but subscribed directly without switching to the
        // background scheduler.
        checkCameraPermissionUseCase?.checkCameraPermission()?.subscribe { granted ->
            if (!granted) {
                navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
            }

            state?.cameraPermissionGranted?.onNext(granted)
        }?.let { subscriptions.add(it) }
    }

    override fun onCameraOpened() {
    }

    companion object {
        const val NAVIGATE_CAMERA_PERMISSION_SETTINGS = "NAVIGATE_CAMERA_PERMISSION_SETTINGS"
        const val NAVIGATE_REQUEST_CAMERA_PERMISSION = "NAVIGATE_REQUEST_CAMERA_PERMISSION"
        const val NAVIGATE_CANCEL_SNAPPING = "NAVIGATE_CANCEL_SNAPPING"
        const val NAVIGATE_CANCEL_LICENSE_INVALID = "NAVIGATE_CANCEL_LICENSE_INVALID"
    }

    fun setFlashEnabled(flashEnabled: Boolean) {
        // Read only in resume when no state exists yet, so it must be set before the first resume
        // to matter.
        this.flashConfiguration = flashEnabled
    }

    data class MRZCodeScanned(val mrzRecognitionResult: MRZRecognitionResult)

    private var flashConfiguration: Boolean? = null
    private val subscriptions = CompositeDisposable()
}
