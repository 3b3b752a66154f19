/*
 * Hosts the camera preview and its cancel, flash and enable-permission buttons, forwarding every
 * tap to the listener. The presenter hands over a State through updateState. The view then
 * subscribes to the permission stream, which resumes the preview and shows or hides the permission
 * panel, and to the close stream, which shuts the camera. When the camera reports open, the view
 * waits CAMERA_OPENED_DELAY_MILLIS. It then attaches a scanner frame handler that passes
 * recognitions through handleResult to the listener, applies the current flash value and starts
 * following flash changes. Detaching from the window also closes the camera.
 */
package io.gallero.sdk.ui.view.mrz

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.core.app.ActivityCompat

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.R
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.android.synthetic.main.mrz_camera_view.*

import net.syvodor.snap.camera.CameraOpenCallback
import net.syvodor.snap.camera.CameraPreviewMode
import net.syvodor.snap.camera.GalleroCameraView
import net.syvodor.snap.mrzscanner.MRZScannerFrameHandler
import net.syvodor.snap.mrzscanner.SilentMRZScannerFrameHandler

/**
 * MRZ Scanner Camera 'UI' View.
 */
class MRZCameraView constructor(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs), IMRZCameraView, MRZScannerFrameHandler.ResultHandler {

    /**
     * Assigned only inside the delayed open callback, so reading it before the camera has opened
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var mrzScannerFrameHandler: MRZScannerFrameHandler

    internal var state: IMRZCameraView.State = IMRZCameraView.State.DEFAULT
    /**
     * Starts as the NULL listener, so taps before setListener go nowhere useful.
     */
    internal var listener: IMRZCameraView.Listener = IMRZCameraView.Listener.NULL
    /**
     * Set true by the open callback and false by closeCamera; updateFlashState checks it before
     * touching the camera.
     */
    internal val cameraOpened = AtomicBoolean(false)
    /**
     * Holds the state subscriptions and the flash subscription; closeCamera clears them all.
     */
    internal val subscribtions = CompositeDisposable()

    init {
        LayoutInflater.from(context).inflate(R.layout.mrz_camera_view, this, true)

        cancelBtn.setOnClickListener {
            listener.onCancelClicked()
        }

        flashBtn.setOnClickListener {
            listener.onFlashClicked()
        }

        enableCameraBtn.setOnClickListener {
            listener.onActivateCameraPermission()
        }

        initCameraView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Also reached through the state's cameraClosed stream, so the camera may be closed twice.
        closeCamera()
    }

    override fun setListener(listener: IMRZCameraView.Listener) {
        this.listener = listener
    }

    override fun updateState(newState: IMRZCameraView.State) {
        state = newState
        subscribeViews()
    }

    override fun handleResult(recognitionResult: MRZRecognitionResult?): Boolean {
        // Every result, including null or failed ones, is handed to the listener, which decides
        // whether to navigate.
        listener.mrzCodeScanned(recognitionResult)
        return false
    }

    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        when (cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT ->
                galleroCameraView.lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE ->
                galleroCameraView.lockToLandscape(true)
        }
    }

    private fun closeCamera() {
        // The flag is lowered first so that any flash update still arriving is ignored by
        // updateFlashState.
        cameraOpened.set(false)
        galleroCameraView.onPause()
        subscribtions.clear()
    }

    private fun initCameraView() {
        // init GalleroCameraView
        galleroCameraView.setPreviewMode(CameraPreviewMode.FILL_IN)
        galleroCameraView.setCameraOpenCallback(object : CameraOpenCallback {
            override fun onCameraOpened() {
                cameraOpened.set(true)
                // wait a little before attaching the frame handler to the view
                galleroCameraView.postDelayed({
                    // The delayed block runs on the view's handler after the callback returns, and
                    // it builds a new SDK instance from the application context.
                    val application = context.applicationContext as Application
                    val sdk = GalleroSDK(application)
                    // attach the frame handler to the view and start processing
                    mrzScannerFrameHandler = SilentMRZScannerFrameHandler.attach(galleroCameraView, sdk.mrzScanner())
                    mrzScannerFrameHandler.addResultHandler(this@MRZCameraView)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        galleroCameraView.setShutterSound(false)
                    }
                    galleroCameraView.continuousFocus()
                    // Flash updates that arrived before opening were dropped by updateFlashState,
                    // so the current value is applied here explicitly.
                    galleroCameraView.useFlash(state.flash.value!!)

                    listener.onCameraOpened()

                    // Flash changes are followed only from this point on, once the camera is open.
                    subscribtions.add(state.flash
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { updateFlashState(it) }
                    )
                }, CAMERA_OPENED_DELAY_MILLIS)
            }
        })
    }

    private fun subscribeViews() {
        subscribtions.add(
            state.cameraPermissionGranted
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { granted ->
                    // resume the camera view once the camera permission is granted
                    if (granted) {
                        // The preview is resumed only on a granted value. A denied value leaves
                        // the preview as it is.
                        galleroCameraView.onResume()
                    }
                    updateCameraPermissionView(granted)
                }
        )

        // Lets the presenter close the camera by emitting on cameraClosed from its pause.
        subscribtions.add(state.cameraClosed
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { closeCamera() }
        )
    }

    private fun updateCameraPermissionView(cameraPermissionGranted: Boolean) {
        if (cameraPermissionGranted) {
            cameraPermissionView.visibility = View.GONE
        } else {
            // show the camera permission view only if a rationale should be shown
            if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, Manifest.permission.CAMERA)) {
                cameraPermissionView.visibility = View.VISIBLE
            }
        }
    }

    internal fun updateFlashState(flash: Boolean) {
        // incoming flash updates may happen before the camera view is ready
        if (cameraOpened.get()) {
            // Keeps the button's checked state and the camera flash in step.
            flashBtn.isChecked = flash
            galleroCameraView.useFlash(flash)
        }
    }

    companion object {
        /**
         * 300 ms pass between the camera opening and the frame handler being attached.
         */
        private const val CAMERA_OPENED_DELAY_MILLIS = 300L
    }
}
