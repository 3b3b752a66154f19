/*
 * Presenter for the barcode camera screen, holding its state across view attachments. On resume it
 * becomes the view's listener, creates the default state if none exists and applies any pending
 * flash setting. It then links the state's cameraOpened signal to a permission check whose outcome
 * feeds cameraPermissionGranted and may trigger navigation. Pause signals cameraClosed, drops
 * subscriptions and releases the permission use case. Scan results and button clicks become
 * navigator destinations.
 */
package io.gallero.sdk.ui.view.barcode

import io.reactivex.disposables.CompositeDisposable
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase

import javax.inject.Inject

class BarcodeCameraPresenter @Inject constructor(
        var checkCameraPermissionUseCase: CheckCameraPermissionUseCase?,
        private val navigator: Navigator
) : CrossViewStatePresenter<IBarcodeCameraView.State, IBarcodeCameraView>(), IBarcodeCameraView.Listener {

    /**
     * Pending flash choice, applied only when resume creates a fresh state, so it must be set
     * before that resume.
     */
    private var flashConfiguration: Boolean? = null
    private val subscriptions = CompositeDisposable()

    companion object {
        const val NAVIGATE_REQUEST_CAMERA_PERMISSION = "NAVIGATE_REQUEST_CAMERA_PERMISSION"
        const val NAVIGATE_CAMERA_PERMISSION_SETTINGS = "NAVIGATE_CAMERA_PERMISSION_SETTINGS"
        const val NAVIGATE_CANCEL_SNAPPING = "NAVIGATE_CANCEL_SNAPPING"
        const val NAVIGATE_CANCEL_LICENSE_INVALID = "NAVIGATE_CANCEL_LICENSE_INVALID"
    }

    data class BarcodeScanned(val result: BarcodeScanningResult)

    override fun resume(view: IBarcodeCameraView) {
        super.resume(view)
        view.setListener(this)
        /**
         * An existing state is kept, so a flash value from an earlier session is not overwritten.
         */
        if (state == null) {
            updateState(IBarcodeCameraView.State.DEFAULT)
            flashConfiguration?.let {
                state!!.flash.onNext(it)
            }
        }

        /**
         * Re-subscribed on every resume and cleared in pause, so subscriptions do not pile up
         * across resumes.
         */
        subscriptions.add(state!!.cameraOpened
                .flatMap {
                    checkCameraPermissionUseCase?.checkCameraPermission()
                }
                .subscribe {
                    if (!it) {
                        navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
                    }
                    state!!.cameraPermissionGranted.onNext(it)
                })
        /**
         * Emitted after subscribing, so the permission check runs on this resume.
         */
        state!!.cameraOpened.onNext(Signal.signal())
    }

    override fun pause() {
        super.pause()
        state!!.cameraClosed.onNext(Signal.signal())
        subscriptions.clear()
        checkCameraPermissionUseCase = null
    }

    override fun onCameraOpened() {
    }

    override fun onActivateCameraPermission() {
        navigator.navigate(NAVIGATE_CAMERA_PERMISSION_SETTINGS)
    }

    override fun onCancelClicked() {
        subscriptions.clear()
        navigator.navigate(NAVIGATE_CANCEL_SNAPPING)
    }

    override fun onFlashClicked() {
        // Toggles the current value; the !! throws if the flash subject holds no value yet.
        state!!.flash.onNext(!state!!.flash.value!!)
    }

    /**
     * Null results and error codes other than NO_ERROR and ERROR_LICENSE_INVALID cause no
     * navigation.
     */
    override fun barcodeScanned(recognitionResult: BarcodeScanningResult?) {
        recognitionResult?.let {
            if (it.errorCode == BarcodeScanningResult.NO_ERROR) {
                navigator.navigate(BarcodeScanned(it))
            } else if (it.errorCode == BarcodeScanningResult.ERROR_LICENSE_INVALID) {
                navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)
            }
        }
    }

    override fun checkCameraPermission() {
        // One-off check whose outcome is handled like the one wired in resume.
        val checkPermission = checkCameraPermissionUseCase?.checkCameraPermission()?.subscribe {
            if (!it) {
                navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
            }
            state!!.cameraPermissionGranted.onNext(it)
        }
        // Tracked so pause or cancel disposes it along with the resume subscription.
        checkPermission?.let { subscriptions.add(it) }
    }

    fun setFlashEnabled(flashEnabled: Boolean) {
        this.flashConfiguration = flashEnabled
    }
}
