/*
 * Wraps a document-camera preview in a FrameLayout with toolbar toggles, a shutter, a contour
 * overlay and timed text hints. User taps go out to the ICameraView.Listener, while screen state
 * comes in as Rx streams on the ICameraView.State passed to updateState. The init block inflates
 * the layout, attaches a contour detector and an auto-snapping controller to the preview and
 * leaves both disabled. When the camera reports it is open, a delayed task turns on focus and
 * flash and subscribes to the mode, flash, multi-page and startup-message streams. Detection
 * results become self-hiding hints, captured pictures go to the listener, and every subscription
 * sits in one CompositeDisposable that closeCamera clears.
 */
package io.gallero.sdk.ui.view.camera

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import io.gallero.sdk.R
import io.gallero.sdk.ui.camera.ShutterButton
import io.gallero.sdk.ui.utils.CheckableFrameLayout
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode.LANDSCAPE
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode.PORTRAIT

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import net.syvodor.snap.camera.AutoSnappingController
import net.syvodor.snap.camera.CameraOpenCallback
import net.syvodor.snap.camera.CameraPreviewMode
import net.syvodor.snap.camera.CameraPreviewMode.FILL_IN
import net.syvodor.snap.camera.ContourDetectorFrameHandler
import net.syvodor.snap.camera.PictureCallback
import net.syvodor.snap.camera.GalleroCameraView
import net.syvodor.snap.camera.SilentContourDetectorFrameHandler
import net.syvodor.snap.lib.detector.DetectionResult
import net.syvodor.snap.lib.detector.DetectionResult.*
import net.syvodor.snap.ui.PolygonView

/**
 * Acts as its own picture callback and detector result handler, so captured images and per-frame
 * detection results both arrive here and are forwarded or turned into hints.
 */
class CameraView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs),
    ICameraView, PictureCallback, ContourDetectorFrameHandler.ResultHandler {

    /**
     * Created in init, so it posts to the looper of the thread that builds the view; it only ever
     * carries the pending hide-hint task, which lets removeCallbacksAndMessages(null) cancel
     * exactly that task.
     */
    private val hintHandler: Handler
    /**
     * Read by showUserGuidance to decide whether a bad aspect ratio still counts as a good frame;
     * setIgnoreBadAspectRatio keeps it in step with the auto-snapping controller.
     */
    private var ignoreBadAspectRatio: Boolean = false
    /**
     * Format string with one integer slot for the save button, for example "%d pages" with 3
     * snapped gives "3 pages"; left empty, the plural resource is used instead.
     */
    var pageText: String = ""
    /**
     * Each hint string overrides the themed default for one detection result; an empty value means
     * the text is read from the matching theme attribute.
     */
    var hintTooDark: String = ""
    var hintTooNoisy: String = ""
    var hintNothingDetected: String = ""
    var hintBadAspectRatio: String = ""
    var hintBadAngles: String = ""
    var hintTooSmall: String = ""
    var hintDontMove: String = ""
    /**
     * Last result that was shown; a repeat of it returns early so its five-second hide timer is
     * not restarted, and hideHintRunnable resets it so the same result can show again after the
     * hint disappears.
     */
    private var previousDetectionResult: DetectionResult? = null

    /**
     * Only read in updateAutoSnappingState: when true that method skips making the shutter
     * visible, but it never hides a shutter that is already showing.
     */
    private var shutterButtonHidden: Boolean = false

    private val contourDetectorFrameHandler: ContourDetectorFrameHandler
    private val autoSnappingController: AutoSnappingController

    /**
     * Hides the hint and forgets the last result; posted by showUserGuidance after HINT_DELAY_MS.
     */
    private val hideHintRunnable: () -> Unit = {
        findViewById<TextView>(R.id.hint).visibility = View.GONE
        previousDetectionResult = null
    }

    /**
     * Replaced by updateState; the camera-open callback reads it later, so whichever state is
     * current when that delayed task runs is the one whose streams get subscribed.
     */
    internal var state: ICameraView.State = ICameraView.State.DEFAULT

    /**
     * Defaults to the NULL listener so clicks and callbacks before setListener need no null
     * checks.
     */
    internal var listener: ICameraView.Listener = ICameraView.Listener.NULL

    /**
     * Set true by the camera-open callback and false by closeCamera; flash and multi-page updates
     * do nothing while it is false.
     */
    internal val cameraOpened = AtomicBoolean(false)

    /**
     * Holds every Rx subscription of this view; clear() disposes them all but leaves the container
     * usable, so later updateState calls can add new ones.
     */
    internal val subscribtions = CompositeDisposable()

    /**
     * Snapshot of the three streams that together decide which controls are enabled and whether
     * detection runs.
     */
    internal data class CameraMode(
        val autoSnapping: Boolean,
        val pictureProcessing: Boolean,
        val multiPage: Boolean
    )

    init {
        // Attaches the inflated children directly to this FrameLayout; every findViewById below
        // depends on this having happened first.
        LayoutInflater.from(context).inflate(R.layout.camera_view, this, true)

        hintHandler = Handler()

        // The detector is attached before the controller because the controller is built on top of
        // it and takes it as an argument.
        contourDetectorFrameHandler = SilentContourDetectorFrameHandler.attach(findViewById<GalleroCameraView>(R.id.galleroCameraView))
        autoSnappingController = AutoSnappingController.attach(findViewById<GalleroCameraView>(R.id.galleroCameraView), contourDetectorFrameHandler)

        findViewById<TextView>(R.id.cancelBtn).setOnClickListener {
            listener.onCancelClicked()
        }
        findViewById<TextView>(R.id.saveBtn).setOnClickListener {
            listener.onSavePagesClicked()
        }
        findViewById<CheckableFrameLayout>(R.id.autoSnapBtn).setOnClickListener {
            listener.onAutoSnappingClicked()
        }
        findViewById<CheckableFrameLayout>(R.id.multiPageBtn).setOnClickListener {
            listener.onMultiPageClicked()
        }
        findViewById<CheckableFrameLayout>(R.id.flashBtn).setOnClickListener {
            listener.onFlashClicked()
        }
        // The shutter disables itself before the capture to block repeat taps; updateCameraMode
        // re-enables it when a mode with pictureProcessing false arrives.
        findViewById<ShutterButton>(R.id.shutterBtn).setOnClickListener {
            findViewById<ShutterButton>(R.id.shutterBtn).isEnabled = false
            findViewById<GalleroCameraView>(R.id.galleroCameraView).takePicture(false)
        }
        findViewById<Button>(R.id.enableCameraBtn).setOnClickListener {
            listener.onActivateCameraPermission()
        }

        // Runs last, once the detector and controller fields are set, because it configures both.
        initCameraView()
    }

    /**
     * Leaving the window pauses the preview and disposes all subscriptions through closeCamera.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        closeCamera()
    }

    /**
     * Picks the hint text for a detection result, preferring the custom string and falling back to
     * the theme attribute, then shows the hint and schedules it to hide. Example: ERROR_TOO_DARK
     * twice in a row shows once and the second call returns here, keeping the first timer; a later
     * OK cancels that timer, shows the don't-move text and starts a new five-second timer.
     */
    private fun showUserGuidance(result: DetectionResult) {
        if (previousDetectionResult == result) {
            return
        }
        // Drops any pending hide task so only the timer for the newest hint remains.
        hintHandler.removeCallbacksAndMessages(null)
        when (result) {

            OK -> {
                // An empty custom text selects the themed resource; getResourceId returns 0 when
                // the theme lacks the attribute, so the theme is expected to define it.
                if(hintDontMove == "") {
                    // run with try/finally recycles the TypedArray even if reading the id throws.
                    findViewById<TextView>(R.id.hint).setText(context.obtainStyledAttributes(intArrayOf(R.attr.dont_move_hint)).run {
                        try {
                            getResourceId(0, 0)
                        } finally {
                            recycle()
                        }
                    })
                } else {
                    findViewById<TextView>(R.id.hint).setText(hintDontMove)
                }
            }

            OK_BUT_TOO_SMALL ->{
                if (hintTooSmall == "") {
                    findViewById<TextView>(R.id.hint).setText(context.obtainStyledAttributes(intArrayOf(R.attr.too_small_hint)).run {
                        try {
                            getResourceId(0, 0)
                        } finally {
                            recycle()
                        }
                    })
                } else {
                    findViewById<TextView>(R.id.hint).setText(hintTooSmall)
                }
            }

            OK_BUT_BAD_ANGLES -> {
                if (hintBadAngles == "") {
                    findViewById<TextView>(R.id.hint).setText(context.obtainStyledAttributes(intArrayOf(R.attr.bad_angles_hint)).run {
                        try {
                            getResourceId(0, 0)
                        } finally {
                            recycle()
                        }
                    })
                } else {
                    findViewById<TextView>(R.id.hint).setText(hintBadAngles)
                }
            }

            // With ignoreBadAspectRatio set, a bad aspect ratio is treated like a good frame and
            // shows the don't-move text; otherwise it gets its own hint.
            OK_BUT_BAD_ASPECT_RATIO -> {
                if (ignoreBadAspectRatio) {
                    if(hintDontMove == "") {
                        findViewById<TextView>(R.id.hint).setText(context.obtainStyledAttributes(intArrayOf(R.attr.dont_move_hint)).run {
                            try {
                                getResourceId(0, 0)
                            } finally {
                                recycle()
                            }
                        })
                    } else {
                        findViewById<TextView>(R.id.hint).setText(hintDontMove)
                    }
                } else {
                    if (hintBadAspectRatio == "") {
                        findViewById<TextView>(R.id.hint).setText(context.obtainStyledAttributes(intArrayOf(R.attr.bad_aspect_ratio_hint)).run {
                            try {
                                getResourceId(0, 0)
                            } finally {
                                recycle()
                            }
                        })
                    } else {
                        findViewById<TextView>(R.id.hint).setText(hintBadAspectRatio)
                    }
                }
            }

            ERROR_NOTHING_DETECTED -> {
                if (hintNothingDetected == "") {
                    findViewById<TextView>(R.id.hint).setText(context.obtainStyledAttributes(intArrayOf(R.attr.nothing_detected_hint)).run {
                        try {
                            getResourceId(0, 0)
                        } finally {
                            recycle()
                        }
                    })
                } else {
                    findViewById<TextView>(R.id.hint).setText(hintNothingDetected)
                }
            }

            ERROR_TOO_NOISY -> {
                if (hintTooNoisy == "") {
                    findViewById<TextView>(R.id.hint).setText(context.obtainStyledAttributes(intArrayOf(R.attr.too_noisy_hint)).run {
                        try {
                            getResourceId(0, 0)
                        } finally {
                            recycle()
                        }
                    })
                } else {
                    findViewById<TextView>(R.id.hint).setText(hintTooNoisy)
                }
            }

            ERROR_TOO_DARK -> {
                if (hintTooDark == "") {
                    findViewById<TextView>(R.id.hint).setText(context.obtainStyledAttributes(intArrayOf(R.attr.too_dark_hint)).run {
                        try {
                            getResourceId(0, 0)
                        } finally {
                            recycle()
                        }
                    })
                } else {
                    findViewById<TextView>(R.id.hint).setText(hintTooDark)
                }
            }

            else -> {
                // Any other result hides the hint at once and returns before the timer is
                // scheduled and before the result is recorded.
                findViewById<TextView>(R.id.hint).visibility = View.GONE
                return
            }
        }
        // Reached only by the handled cases above; the hide task is posted after the text is set
        // so each shown hint gets exactly one five-second timer.
        findViewById<TextView>(R.id.hint).visibility = View.VISIBLE
        hintHandler.postDelayed({ hideHintRunnable() }, HINT_DELAY_MS)
        previousDetectionResult = result
    }

    /**
     * The flag is cleared first so flash and multi-page updates stop before the preview is paused;
     * clearing the disposables also ends the permission, close and page-count subscriptions, so
     * they stay off until updateState is called again.
     */
    private fun closeCamera() {
        cameraOpened.set(false)
        findViewById<GalleroCameraView>(R.id.galleroCameraView).onPause()

        subscribtions.clear()
    }

    override fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        findViewById<GalleroCameraView>(R.id.galleroCameraView).setPreviewMode(cameraPreviewMode)
    }

    /**
     * Stored here for hint selection and forwarded so auto-snapping judges frames the same way.
     */
    override fun setIgnoreBadAspectRatio(ignoreBadAspectRatio: Boolean) {
        this.ignoreBadAspectRatio = ignoreBadAspectRatio
        autoSnappingController.setIgnoreBadAspectRatio(ignoreBadAspectRatio)
    }

    /**
     * Modes other than PORTRAIT and LANDSCAPE make no lock call and leave orientation as it is.
     */
    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        when (cameraOrientationMode) {
            PORTRAIT -> findViewById<GalleroCameraView>(R.id.galleroCameraView).lockToPortrait(true)
            LANDSCAPE -> findViewById<GalleroCameraView>(R.id.galleroCameraView).lockToLandscape(true)
            else -> {
            }
        }
    }

    /**
     * Takes effect at the next updateAutoSnappingState call, not immediately.
     */
    fun setShutterButtonHidden(hidden: Boolean) {
        shutterButtonHidden = hidden
    }

    private fun initCameraView() {
        // FILL_IN is the default; setCameraPreviewMode can replace it afterwards.
        findViewById<GalleroCameraView>(R.id.galleroCameraView).setPreviewMode(FILL_IN)
        findViewById<GalleroCameraView>(R.id.galleroCameraView).setCameraOpenCallback(object : CameraOpenCallback {
            override fun onCameraOpened() {
                cameraOpened.set(true)

                // Everything that needs the open camera runs CAMERA_OPENED_DELAY_MILLIS (300 ms)
                // after the open callback, on the preview view's message queue.
                findViewById<GalleroCameraView>(R.id.galleroCameraView).postDelayed({
                    findViewById<GalleroCameraView>(R.id.galleroCameraView).continuousFocus()
                    // The flash stream must already hold a value here, since value!! throws on
                    // null.
                    findViewById<GalleroCameraView>(R.id.galleroCameraView).useFlash(state.flash.value!!)

                    listener.onCameraOpened()

                    // combineLatest emits only after all three streams have produced a value, then
                    // on every change; autoSnapping true, pictureProcessing false and multiPage
                    // false give CameraMode(true, false, false).
                    subscribtions.add(
                            Flowable.combineLatest(state.autoSnapping,
                                    state.pictureProcessing,
                                    state.multiPage,
                                    Function3 { autoSnapping: Boolean, pictureProcessing: Boolean, multiPage: Boolean ->
                                        CameraMode(autoSnapping, pictureProcessing, multiPage)
                                    })
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        updateCameraMode(it)
                                    }))

                    subscribtions.add(state.flash
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                updateFlashState(it)
                            }))

                    subscribtions.add(state.multiPage
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                updateMultiPageState(it)
                            }))

                    subscribtions.add(state.showStartupMessage
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                findViewById<TextView>(R.id.startup_massage).visibility = if (it) View.VISIBLE else View.GONE
                            }))


                }, CAMERA_OPENED_DELAY_MILLIS)
            }
        })

        // Detection stays off until updateAutoSnappingState enables it; the angle and size
        // thresholds of 75 and 80 are defaults that the public setters can change later.
        contourDetectorFrameHandler.setEnabled(false)
        contourDetectorFrameHandler.setAcceptedAngleScore(75.0)
        contourDetectorFrameHandler.setAcceptedSizeScore(80.0)
        // Both the polygon overlay and this view receive detector results, the overlay for drawing
        // and this view for hints.
        contourDetectorFrameHandler.addResultHandler(findViewById<PolygonView>(R.id.polygonView))
        contourDetectorFrameHandler.addResultHandler(this)
        // The controller is switched on only by the delayed step in updateAutoSnappingState.
        autoSnappingController.setEnabled(false)
        findViewById<GalleroCameraView>(R.id.galleroCameraView).addPictureCallback(this)
    }

    override fun setListener(listener: ICameraView.Listener) {
        this.listener = listener
    }

    /**
     * Each call adds three more subscriptions to the shared container; they live until closeCamera
     * clears it.
     */
    override fun updateState(newState: ICameraView.State) {
        state = newState

        subscribeViews()
    }

    private fun subscribeViews() {
        subscribtions.add(state.cameraPermissionGranted
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ cameraPermissionGranted ->
                    if (cameraPermissionGranted) {
                        // A granted permission resumes the preview, and the panel visibility is
                        // updated in the same emission.
                        findViewById<GalleroCameraView>(R.id.galleroCameraView).onResume()
                    }
                    updateCameraPermissionView(cameraPermissionGranted)
                }))

        // Any emission on cameraClosed closes the camera; the emitted value itself is ignored.
        subscribtions.add(state.cameraClosed
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    closeCamera()
                }))

        subscribtions.add(state.snappedPagesCount
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ snappedPagesCount ->
                    updateSaveBtn(snappedPagesCount)
                }))
    }

    @SuppressLint("SetTextI18n")
    private fun updateSaveBtn(snappedPagesCount: Int) {
        // The count is passed both as plural quantity and as format argument, so the resource
        // picks the right plural form and inserts the number.
        if (pageText == "") {
            findViewById<TextView>(R.id.saveBtn).text =
                    resources.getQuantityString(R.plurals.snapped_pages_count, snappedPagesCount, snappedPagesCount)
        } else {
            findViewById<TextView>(R.id.saveBtn).text = String.format(pageText, snappedPagesCount)
        }
        // The save button is hidden when nothing has been snapped, for example a count of 0.
        findViewById<TextView>(R.id.saveBtn).visibility = if (snappedPagesCount > 0) View.VISIBLE else View.GONE
    }

    private fun updateCameraPermissionView(cameraPermissionGranted: Boolean) {
        if (cameraPermissionGranted) {
            findViewById<LinearLayout>(R.id.cameraPermissionView).visibility = View.GONE
        } else {
            // Requires the view's context to be an Activity; when permission is denied and no
            // rationale is due, the panel's visibility is left unchanged.
            if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, Manifest.permission.CAMERA)) {
                findViewById<LinearLayout>(R.id.cameraPermissionView).visibility = View.VISIBLE
            }
        }
    }

    /**
     * While a picture is processed, all controls are disabled and detection, overlay, shutter and
     * hint are hidden; otherwise auto-snap state, flash, focus and preview are restored.
     */
    internal fun updateCameraMode(mode: CameraMode) {
        findViewById<ProgressBar>(R.id.progressView).visibility = if (mode.pictureProcessing) View.VISIBLE else View.GONE
        findViewById<CheckableFrameLayout>(R.id.flashBtn).isEnabled = !mode.pictureProcessing
        findViewById<CheckableFrameLayout>(R.id.autoSnapBtn).isEnabled = !mode.pictureProcessing
        findViewById<CheckableFrameLayout>(R.id.multiPageBtn).isEnabled = !mode.pictureProcessing
        findViewById<ShutterButton>(R.id.shutterBtn).isEnabled = !mode.pictureProcessing
        findViewById<TextView>(R.id.saveBtn).isEnabled = !mode.pictureProcessing

        if (mode.pictureProcessing) {
            contourDetectorFrameHandler.setEnabled(false)
            autoSnappingController.setEnabled(false)

            findViewById<PolygonView>(R.id.polygonView).visibility = GONE
            findViewById<ShutterButton>(R.id.shutterBtn).visibility = View.GONE
            findViewById<TextView>(R.id.hint).visibility = View.GONE
        } else {
            // The toolbar is only ever set visible here, never hidden by this class.
            updateAutoSnappingState(mode.autoSnapping)
            findViewById<Toolbar>(R.id.cameraTopToolbar).visibility = View.VISIBLE
            // Reapplies the user's flash choice, which onPictureTaken turns off for each capture.
            findViewById<GalleroCameraView>(R.id.galleroCameraView).useFlash(state.flash.value!!)

            findViewById<GalleroCameraView>(R.id.galleroCameraView).continuousFocus()
            findViewById<GalleroCameraView>(R.id.galleroCameraView).startPreview()
        }
    }

    /**
     * Updates made before the camera opens are ignored; the open callback applies the current
     * flash value itself.
     */
    internal fun updateFlashState(flash: Boolean) {
        if (cameraOpened.get()) {
            findViewById<CheckableFrameLayout>(R.id.flashBtn).isChecked = flash
            findViewById<GalleroCameraView>(R.id.galleroCameraView).useFlash(flash)
        }
    }

    internal fun updateMultiPageState(multiPage: Boolean) {
        if (cameraOpened.get()) {
            findViewById<CheckableFrameLayout>(R.id.multiPageBtn).isChecked = multiPage
        }
    }

    /**
     * Enables the detector immediately but the auto-snapping controller only after a one-second
     * delay, and only if the auto-snap button is still checked then. Example: toggling auto-snap
     * on and off within that second leaves the button unchecked when the delay ends, so the
     * controller is not touched.
     */
    private fun updateAutoSnappingState(autoSnap: Boolean) {
        findViewById<CheckableFrameLayout>(R.id.autoSnapBtn).isChecked = autoSnap
        findViewById<PolygonView>(R.id.polygonView).visibility = if (autoSnap) View.VISIBLE else View.GONE
        if (!shutterButtonHidden) {
            findViewById<ShutterButton>(R.id.shutterBtn).visibility = View.VISIBLE
        }
        if (autoSnap) {
            findViewById<ShutterButton>(R.id.shutterBtn).showAutoButton()
        } else {
            findViewById<ShutterButton>(R.id.shutterBtn).showManualButton()
        }
        if (!autoSnap) {
            findViewById<TextView>(R.id.hint).visibility = View.GONE
        }

        contourDetectorFrameHandler.setEnabled(autoSnap)
        // The callable runs on the io scheduler, and the check runs back on the main thread
        // because it reads a view.
        subscribtions.add(Flowable.fromCallable { Signal.signal() }
                .delay(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (findViewById<CheckableFrameLayout>(R.id.autoSnapBtn).isChecked) {
                        autoSnappingController.setEnabled(autoSnap)
                    }
                }))
    }

    /**
     * Called for each analysed frame; view work is posted to the hint's queue because the hint
     * must be changed on the UI thread. An error code of 1 goes to the listener instead of
     * producing a second hint post.
     */
    override fun handleResult(detectedFrame: ContourDetectorFrameHandler.DetectedFrame): Boolean {
        findViewById<TextView>(R.id.hint).post {
            showUserGuidance(detectedFrame.detectionResult)
        }

        // error code 1 signals an invalid license
        if (detectedFrame.errorCode == 1) {
            listener.onLicenseInvalid()
        } else {
            findViewById<TextView>(R.id.hint).post {
                showUserGuidance(detectedFrame.detectionResult)
            }
        }

        return false
    }

    /**
     * Turns the flash off once a picture arrives, then hands the image bytes and orientation to
     * the listener.
     */
    override fun onPictureTaken(image: ByteArray, imageOrientation: Int) {
        findViewById<GalleroCameraView>(R.id.galleroCameraView).useFlash(false)
        listener.pageSnapped(image, imageOrientation)
    }

    /**
     * Forwards straight to the auto-snapping controller; nothing is stored here.
     */
    fun setAutosnappingSensitivity(sensitivity: Float) {
        autoSnappingController.setSensitivity(sensitivity)
    }

    /**
     * Overrides the default angle threshold of 75 set in initCameraView.
     */
    fun setAcceptedAngleScore(acceptedAngleScore: Double) {
        contourDetectorFrameHandler.setAcceptedAngleScore(acceptedAngleScore)
    }

    /**
     * Overrides the default size threshold of 80 set in initCameraView.
     */
    fun setAcceptedSizeScore(acceptedSizeScore: Double) {
        contourDetectorFrameHandler.setAcceptedSizeScore(acceptedSizeScore)
    }

    companion object {
        /**
         * Delay between the open callback and focus, flash and stream setup.
         */
        private const val CAMERA_OPENED_DELAY_MILLIS = 300L
        /**
         * How long a hint stays visible unless a different result replaces it sooner.
         */
        private const val HINT_DELAY_MS: Long = 5000
    }
}
