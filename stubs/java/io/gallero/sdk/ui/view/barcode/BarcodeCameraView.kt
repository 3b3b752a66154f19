// Stand-in for the scanner SDK UI's missing barcode camera view: the camera preview with a barcode
// detector on its frames, flash and cancel buttons and the camera permission prompt.
package io.gallero.sdk.ui.view.barcode

import android.Manifest
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.R
import io.gallero.sdk.barcode.BarcodeDetectorFrameHandler
import io.gallero.sdk.barcode.SilentBarcodeDetectorFrameHandler
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.utils.CheckableFrameLayout
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.atomic.AtomicBoolean
import net.syvodor.snap.camera.CameraOpenCallback
import net.syvodor.snap.camera.CameraPreviewMode
import net.syvodor.snap.camera.GalleroCameraView

class BarcodeCameraView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), IBarcodeCameraView,
    BarcodeDetectorFrameHandler.ResultHandler {

    private var state = IBarcodeCameraView.State.DEFAULT
    private var listener = IBarcodeCameraView.Listener.NULL
    private val cameraOpened = AtomicBoolean(false)
    private val subscriptions = CompositeDisposable()
    private val cameraView: GalleroCameraView
    private val frameHandler: BarcodeDetectorFrameHandler

    init {
        LayoutInflater.from(context).inflate(R.layout.mrz_camera_view, this, true)
        cameraView = findViewById(R.id.galleroCameraView)
        frameHandler = SilentBarcodeDetectorFrameHandler.attach(cameraView, GalleroSDK(context))
        frameHandler.addResultHandler(this)
        findViewById<TextView>(R.id.cancelBtn).setOnClickListener { listener.onCancelClicked() }
        findViewById<CheckableFrameLayout>(R.id.flashBtn).setOnClickListener { listener.onFlashClicked() }
        findViewById<Button>(R.id.enableCameraBtn).setOnClickListener { listener.onActivateCameraPermission() }
        cameraView.setPreviewMode(CameraPreviewMode.FILL_IN)
        cameraView.setCameraOpenCallback(object : CameraOpenCallback {
            override fun onCameraOpened() {
                cameraOpened.set(true)
                cameraView.post {
                    cameraView.continuousFocus()
                    cameraView.useFlash(state.flash.value!!)
                    listener.onCameraOpened()
                    subscriptions.add(state.flash.observeOn(AndroidSchedulers.mainThread()).subscribe { updateFlashState(it) })
                }
            }
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        closeCamera()
    }

    override fun setListener(listener: IBarcodeCameraView.Listener) {
        this.listener = listener
    }

    override fun setBarcodeFormatsFilter(barcodeFormats: List<BarcodeFormat>) {
        frameHandler.setBarcodeFormatsFilter(barcodeFormats)
    }

    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        when (cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> cameraView.lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE -> cameraView.lockToLandscape(true)
        }
    }

    override fun updateState(newState: IBarcodeCameraView.State) {
        state = newState
        subscriptions.add(state.cameraPermissionGranted.observeOn(AndroidSchedulers.mainThread()).subscribe { granted ->
            if (granted) {
                cameraView.onResume()
                findViewById<LinearLayout>(R.id.cameraPermissionView).visibility = View.GONE
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, Manifest.permission.CAMERA)) {
                findViewById<LinearLayout>(R.id.cameraPermissionView).visibility = View.VISIBLE
            }
        })
        subscriptions.add(state.cameraClosed.observeOn(AndroidSchedulers.mainThread()).subscribe { closeCamera() })
    }

    override fun handleResult(detectedBarcode: BarcodeScanningResult?): Boolean {
        listener.barcodeScanned(detectedBarcode)
        return false
    }

    private fun closeCamera() {
        cameraOpened.set(false)
        cameraView.onPause()
        subscriptions.clear()
    }

    private fun updateFlashState(flash: Boolean) {
        if (cameraOpened.get()) {
            findViewById<CheckableFrameLayout>(R.id.flashBtn).isChecked = flash
            cameraView.useFlash(flash)
        }
    }
}
