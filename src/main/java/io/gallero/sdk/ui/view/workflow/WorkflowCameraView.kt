/*
 * Runs the workflow camera screen. It inflates a layout holding the camera preview, overlays and
 * buttons, attaches a frame handler and an auto-snapping controller to the camera, and drives both
 * from the reactive streams of an IWorkflowCameraView.State. updateState subscribes to the
 * permission, close, current-step and step-error streams; the picture-processing, error-processing
 * and flash streams are subscribed only after the camera reports it has opened. Each new step
 * first turns off the previous step's detection, then shows either the finder overlay or the
 * polygon view before detection is turned back on. Frame results come back through handleResult
 * and captured pictures through onPictureTaken, and both are forwarded to the listener.
 */
package io.gallero.sdk.ui.view.workflow

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function3
import io.gallero.sdk.R
import io.gallero.sdk.ui.entity.workflow.WorkflowScannersFactory
import io.gallero.sdk.ui.entity.workflow.WorkflowStep
import io.gallero.sdk.ui.entity.workflow.WorkflowStepError
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.workflow.camera.SilentWorkflowFrameHandler
import io.gallero.sdk.ui.view.workflow.camera.WorkflowAutoSnappingController
import io.gallero.sdk.ui.view.workflow.camera.WorkflowFrameHandler

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.android.synthetic.main.workflow_camera_view.view.*

import net.syvodor.snap.camera.CameraOpenCallback
import net.syvodor.snap.camera.CameraPreviewMode
import net.syvodor.snap.camera.PictureCallback
import net.syvodor.snap.camera.GalleroCameraView
import net.syvodor.snap.lib.detector.DetectionResult

class WorkflowCameraView : FrameLayout, IWorkflowCameraView, PictureCallback, WorkflowFrameHandler.ResultHandler {

    companion object {
        /**
         * Delay after the camera-open callback before focus, flash, the listener call and the
         * processing and flash subscriptions are applied.
         */
        private const val CAMERA_OPENED_DELAY_MILLIS: Long = 300
        /**
         * How long a hint stays visible after it last changed before hideHintRunnable hides it.
         */
        private const val HINT_DELAY_MS = 5000L
    }

    // region Props

    // The value is only forwarded to the frame handler, never stored here
    var workflowScannersFactory: WorkflowScannersFactory? = null
        set(value) {
            if(null != value) {
                workflowFrameHandler.setWorkflowScannersFactory(value)
            }
        }
    /**
     * Created on the same camera and frame handler as the hints. It stays off until a step with
     * wantsCapturedPage is switched in.
     */
    private val autoSnappingController: WorkflowAutoSnappingController
    /**
     * Last result shown as a hint. A repeat of the same result returns early, so the hide timer is
     * not restarted. The value is reset to null when the hint hides, so the same result can show
     * again later.
     */
    private var previousDetectionResult: WorkflowFrameHandler.DetectedFrameData? = null

    /**
     * Replaced by updateState. flash.value and pictureProcessing.value are read with `as Boolean`
     * casts, so those streams must already hold a value when the camera opens and when frames
     * arrive.
     */
    internal var state: IWorkflowCameraView.State = IWorkflowCameraView.State.DEFAULT
    internal var listener: IWorkflowCameraView.Listener = IWorkflowCameraView.Listener.NULL

    /**
     * Set to true in the open callback and to false in closeCamera. updateFlashState drops flash
     * changes while it is false.
     */
    internal val cameraOpened = AtomicBoolean(false)
    /**
     * Hint overrides. While a field keeps its initial value, showUserGuidance takes the text from
     * the matching theme attribute instead.
     */
    var hintTooDark: String = ""
    var hintTooNoisy: String = ""
    var hintNothingDetected: String = ""
    var hintBadAspectRatio: String = ""
    var hintBadAngles: String = ""
    var hintOffCenter: String = ""
    var hintTooSmall: String = ""
    var hintDontMove: String = ""

    private val workflowFrameHandler: WorkflowFrameHandler
    private val hintHandler: Handler
    /**
     * Posted by showUserGuidance. The trailing Unit makes the lambda's type () -> Unit.
     */
    private val hideHintRunnable = {
        hint.visibility = View.GONE
        previousDetectionResult = null
        Unit
    }
    /**
     * Holds every subscription made in this view. closeCamera clears it, which disposes the
     * current entries but still accepts later additions.
     */
    internal val subscribtions = CompositeDisposable()
    /**
     * Kept here as well as in the auto-snapping controller so that hints treat a bad aspect ratio
     * as acceptable.
     */
    private var ignoreBadAspectRatio = false
    // endregion

    // region View's lifecycle

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Must run first. The synthetic view references used below, such as galleroCameraView,
        // finder_overlay and the buttons, resolve into this inflated layout.
        LayoutInflater.from(context).inflate(R.layout.workflow_camera_view, this, true)

        // The no-argument Handler binds to the looper of the thread that builds the view.
        hintHandler = Handler()

        // The frame handler starts disabled. finder_overlay and this view receive results
        // permanently, while polygonView is attached step by step in switchToScan.
        workflowFrameHandler = SilentWorkflowFrameHandler.attach(galleroCameraView)
        workflowFrameHandler.isEnabled = false
        workflowFrameHandler.addResultHandler(finder_overlay)
        workflowFrameHandler.addResultHandler(this)

        autoSnappingController = WorkflowAutoSnappingController.attach(galleroCameraView, workflowFrameHandler)
        autoSnappingController.isEnabled = false

        cancelBtn.setOnClickListener { listener.onCancelClicked() }
        flashBtn.setOnClickListener { listener.onFlashClicked() }
        // The shutter stays disabled until disablePreviousStep re-enables it. The captured image
        // arrives in onPictureTaken.
        shutterBtn.setOnClickListener {
            shutterBtn.isEnabled = false
            galleroCameraView.takePicture(false)
        }
        enableCameraBtn.setOnClickListener { listener.onActivateCameraPermission() }
        initCameraView()
    }

    /**
     * Example: two consecutive frames with equal DetectedFrameData make the second call return at
     * the equality check. A different result cancels the pending hide, sets the text, shows the
     * hint and schedules hiding 5000 ms later.
     */
    private fun showUserGuidance(result: WorkflowFrameHandler.DetectedFrameData) {
        if(previousDetectionResult == result) {
            return
        }
        // Cancels the pending hide so the new hint gets a full HINT_DELAY_MS.
        hintHandler.removeCallbacksAndMessages(null)
        when(result.detectionResult) {
            DetectionResult.OK ->
                if(hintDontMove == "") {
                    // Reads the theme's resource id for the attribute, recycles the TypedArray
                    // inside apply, and passes the id to setText. apply returns the id, not the
                    // array.
                    hint.setText(context.obtainStyledAttributes(intArrayOf(R.attr.dont_move_hint)).let { it.getResourceId(0, 0).apply { it.recycle() } })
                } else {
                    hint.text = hintDontMove
                }
            DetectionResult.OK_BUT_TOO_SMALL ->
                if(hintTooSmall == "") {
                    hint.setText(context.obtainStyledAttributes(intArrayOf(R.attr.too_small_hint)).let { it.getResourceId(0, 0).apply { it.recycle() } })
                } else {
                    hint.text = hintTooSmall
                }
            DetectionResult.OK_BUT_BAD_ANGLES ->
                if(hintBadAngles == "") {
                    hint.setText(context.obtainStyledAttributes(intArrayOf(R.attr.bad_angles_hint)).let { it.getResourceId(0, 0).apply { it.recycle() } })
                } else {
                    hint.text = hintBadAngles
                }
            DetectionResult.OK_BUT_BAD_ASPECT_RATIO -> {
                // When ignoreBadAspectRatio is set, a bad aspect ratio shows the same hint as OK.
                if(ignoreBadAspectRatio) {
                    if (hintDontMove == "") {
                        hint.setText(context.obtainStyledAttributes(intArrayOf(R.attr.dont_move_hint)).let { it.getResourceId(0, 0).apply { it.recycle() } })
                    } else {
                        hint.text = hintDontMove
                    }
                } else {
                    if(hintBadAspectRatio == "") {
                        hint.setText(context.obtainStyledAttributes(intArrayOf(R.attr.bad_aspect_ratio_hint)).let { it.getResourceId(0, 0).apply { it.recycle() } })
                    } else {
                        hint.text = hintBadAspectRatio
                    }
                }
            }
            DetectionResult.OK_OFF_CENTER -> {
                if(hintOffCenter == "") {
                    hint.setText(context.obtainStyledAttributes(intArrayOf(R.attr.off_center_hint)).let { it.getResourceId(0, 0).apply { it.recycle() } })
                } else {
                    hint.text = hintOffCenter
                }
            }
            DetectionResult.ERROR_NOTHING_DETECTED -> {
                if(hintNothingDetected == "") {
                    hint.setText(context.obtainStyledAttributes(intArrayOf(R.attr.nothing_detected_hint)).let { it.getResourceId(0, 0).apply { it.recycle() } })
                } else {
                    hint.text = hintNothingDetected
                }
            }
            DetectionResult.ERROR_TOO_NOISY -> {
                if(hintTooNoisy == "") {
                    hint.setText(context.obtainStyledAttributes(intArrayOf(R.attr.too_noisy_hint)).let { it.getResourceId(0, 0).apply { it.recycle() }})
                } else {
                    hint.text = hintTooNoisy
                }
            }
            DetectionResult.ERROR_TOO_DARK -> {
                if(hintTooDark == "") {
                    hint.setText(context.obtainStyledAttributes(intArrayOf(R.attr.too_dark_hint)).let { it.getResourceId(0, 0).apply { it.recycle() } })
                } else {
                    hint.text = hintTooDark
                }
            }
            else -> {
                // Any other result hides the hint at once and returns before
                // previousDetectionResult changes, so no hide is scheduled.
                hint.visibility = View.GONE
                return
            }
        }
        hint.visibility = View.VISIBLE
        hintHandler.postDelayed( { hideHintRunnable() }, HINT_DELAY_MS)
        previousDetectionResult = result
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        closeCamera()
    }

    /**
     * Called on detach and from the cameraClosed stream. Clearing also drops the subscriptions
     * added by updateState; they return only when updateState runs again.
     */
    private fun closeCamera() {
        cameraOpened.set(false)
        galleroCameraView.onPause()
        subscribtions.clear()
    }

    // endregion

    override fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        galleroCameraView.setPreviewMode(cameraPreviewMode)
    }

    override fun setIgnoreBadAspectRatio(ignoreBadAspectRatio: Boolean) {
        this.ignoreBadAspectRatio = ignoreBadAspectRatio
        // Also forwarded so that auto-snapping accepts the same frames the hints treat as fine.
        autoSnappingController.setIgnoreBadAspectRatio(ignoreBadAspectRatio)
    }

    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        // Any other mode leaves the current orientation lock unchanged.
        when (cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> galleroCameraView.lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE -> galleroCameraView.lockToLandscape(true)
            else -> {
            }
        }
    }

    // region Camera preview

    private fun initCameraView () {
        // Default preview mode; setCameraPreviewMode can replace it later.
        galleroCameraView.setPreviewMode(CameraPreviewMode.FILL_IN)
        galleroCameraView.setCameraOpenCallback(object : CameraOpenCallback {
            override fun onCameraOpened() {
                cameraOpened.set(true)
                // The picture-processing, error-processing and flash subscriptions are made only
                // here, so they start again after each camera open.
                galleroCameraView.postDelayed({
                    galleroCameraView.continuousFocus()
                    galleroCameraView.useFlash(state.flash.value as Boolean)
                    listener.onCameraOpened()
                    subscribtions.add(state.pictureProcessing
                        .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            updatePictureProcessing(it)}
                    )
                    subscribtions.add(state.errorProcessing
                        .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe{
                            updateErrorProcessing(it)}
                    )
                    subscribtions.add(state.flash.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe{
                        updateFlashState(it)
                    })
                }, CAMERA_OPENED_DELAY_MILLIS)
            }
        })

        // Registers this view to receive captured pictures in onPictureTaken.
        galleroCameraView.addPictureCallback(this)
    }


    // endregion

    // region Listener

    override fun setListener(listener: IWorkflowCameraView.Listener) {
        this.listener = listener
    }

    // endregion

    // region State

    override fun updateState(newState: IWorkflowCameraView.State) {
        // Each call adds new subscriptions on top of the existing ones.
        this.state = newState
        subscribeViews()
    }

    private fun subscribeViews() {
        // A granted permission resumes the camera, which later triggers the open callback set in
        // initCameraView.
        subscribtions.add(state.cameraPermissionGranted.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe { cameraPermissionGranted ->
                if (cameraPermissionGranted) {
                    galleroCameraView.onResume()
                }
                updateCameraPermissionView(cameraPermissionGranted)
            }
        )

        subscribtions.add(state.cameraClosed.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe { closeCamera() })
        // combineLatest emits only after all three streams have emitted. While either flag is true
        // it emits a Signal, which the subscriber ignores. Example: step B arrives while
        // pictureProcessing is true, so a Signal is emitted; when pictureProcessing turns false, B
        // is emitted and updateWorkflowStep runs. A flag turning false therefore re-applies the
        // current step.
        subscribtions.add(Flowable.combineLatest(state.currentStep, state.pictureProcessing, state.errorProcessing, Function3<WorkflowStep, Boolean, Boolean, Any> { step: WorkflowStep, pictureProcessing: Boolean, errorProcessing: Boolean ->
            if (pictureProcessing || errorProcessing) {
                Signal.signal()
            } else {
                step
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                if (it is WorkflowStep) {
                    updateWorkflowStep(it)
                }
            })

        subscribtions.add(state.workflowStepError.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe { showWorkflowStepError(it) }
        )
    }

    private fun showWorkflowStepError(workflowStepError: WorkflowStepError) {
        // DIALOG reports onErrorDialogClosed, since OK cancels the dialog and so fires the cancel
        // listener. TOAST gives no callback, and other modes show nothing.
        when (workflowStepError.showMode) {
            WorkflowStepError.ShowMode.DIALOG -> AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setMessage(workflowStepError.localizedDescription)
                .setNegativeButton(android.R.string.ok) { dialog, _ -> dialog.cancel() }
                .setOnCancelListener { listener.onErrorDialogClosed() }
                .create().show()
            WorkflowStepError.ShowMode.TOAST -> Toast.makeText(context, workflowStepError.localizedDescription, Toast.LENGTH_SHORT).show()

            else -> {

            }
        }
    }

    // endregion

    // region Workflow step

    private fun updateWorkflowStep(workflowStep: WorkflowStep) {
        disablePreviousStep()
        switchToScan(workflowStep)
    }

    /**
     * Returns the view to a neutral state. polygonView is detached here so that switchToScan can
     * attach it again without adding it twice.
     */
    private fun disablePreviousStep() {
        flashBtn.isEnabled = true
        shutterBtn.isEnabled = true
        workflowFrameHandler.isEnabled = false
        workflowFrameHandler.removeResultHandler(polygonView)
        autoSnappingController.isEnabled = false
        finder_overlay.visibility = View.GONE
        finder_overlay.setRequiredAspectRatios(emptyList())
        polygonView.visibility = View.GONE
    }

    private fun switchToScan(workflowStep: WorkflowStep) {
        // Steps with required aspect ratios use the finder overlay. All others get the polygon
        // view, fed by frame results.
        if (workflowStep.requiredAspectRatios != null && workflowStep.requiredAspectRatios.isNotEmpty()) {
            finder_overlay.setRequiredAspectRatios(workflowStep.requiredAspectRatios)
            finder_overlay.visibility = View.VISIBLE
        } else {
            polygonView.visibility = View.VISIBLE
            workflowFrameHandler.addResultHandler(polygonView)
        }
        // The step is set before the handler is enabled, so frames are processed against the new
        // step.
        workflowFrameHandler.workflowStep = workflowStep
        workflowFrameHandler.isEnabled = true
        // Auto-snapping is turned on only for steps that want a captured page; disablePreviousStep
        // has already turned it off.
        if (workflowStep.wantsCapturedPage) {
            autoSnappingController.isEnabled = true
        }
        finder_title.visibility = if (workflowStep.title.isEmpty()) View.GONE else View.VISIBLE
        finder_title.text = workflowStep.title
        finder_message.visibility = if (workflowStep.message.isEmpty()) View.GONE else View.VISIBLE
        finder_message.text = workflowStep.message
    }

    // endregion

    // region Layout utils

    private fun updateCameraPermissionView(cameraPermissionGranted: Boolean) {
        if (cameraPermissionGranted) {
            cameraPermissionView.visibility = View.GONE
        } else {
            // Casts context to Activity. The permission panel is shown only when the platform says
            // a rationale should be shown; otherwise its visibility is left unchanged.
            if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, Manifest.permission.CAMERA)) {
                cameraPermissionView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The true branch shows progress and turns off the controls and detection. The false branch
     * restores flash from state, focus and preview; detection comes back only through the step
     * re-emitted by combineLatest.
     */
    internal fun updatePictureProcessing(pictureProcessing: Boolean) {
        progressView.visibility = if (pictureProcessing) View.VISIBLE else View.GONE
        if (pictureProcessing) {
            flashBtn.isEnabled = false
            shutterBtn.isEnabled = false
            workflowFrameHandler.isEnabled = false
            autoSnappingController.isEnabled = false
            polygonView.visibility = View.GONE
            shutterBtn.visibility = View.GONE
            hint.visibility = View.GONE
        } else {
            galleroCameraView.useFlash(state.flash.value as Boolean)
            galleroCameraView.continuousFocus()
            galleroCameraView.startPreview()
            shutterBtn.visibility = View.VISIBLE
        }
    }

    /**
     * A false value changes nothing here; the controls come back when the current step is
     * re-applied.
     */
    internal fun updateErrorProcessing(errorProcessing: Boolean) {
        if (errorProcessing) {
            flashBtn.isEnabled = false
            shutterBtn.isEnabled = false
            workflowFrameHandler.isEnabled = false
            autoSnappingController.isEnabled = false
            polygonView.visibility = View.GONE
            hint.visibility = View.GONE
        }
    }

    internal fun updateFlashState(flash: Boolean) {
        // Flash changes made before the camera opens are dropped here; the open callback applies
        // the current flash value itself.
        if (cameraOpened.get()) {
            flashBtn.isChecked = flash
            galleroCameraView.useFlash(flash)
        }
    }

    // endregion

    // region WorkflowFrameHandler.ResultHandler

    override fun handleResult(detectedFrameData: WorkflowFrameHandler.DetectedFrameData): Boolean {
        // When errorCode is 1, the listener's onLicenseInvalid is called and the frame is not
        // forwarded.
        if (detectedFrameData.errorCode == 1) {
            listener.onLicenseInvalid()
        } else if (detectedFrameData.workflowStepResult == null) {
            // Every path returns false.
            return false
        } else {
            // Hints are shown only for steps that want a captured page and while no picture is
            // processing. hint.post queues the update on the view's message queue.
            if(detectedFrameData.workflowStepResult.step.wantsCapturedPage && !(state.pictureProcessing.value as Boolean)) {
                hint.post {
                    showUserGuidance(detectedFrameData)
                }
            }
            listener.onNewDetectionResult(detectedFrameData)
        }
        return false
    }

    // endregion

    // region PictureCallback

    override fun onPictureTaken(image: ByteArray, imageOrientation: Int) {
        // Once a picture arrives, flash is turned off and detection stops until the next step. The
        // listener then receives the bytes and orientation.
        galleroCameraView.useFlash(false)
        workflowFrameHandler.isEnabled = false
        autoSnappingController.isEnabled = false
        listener.pageSnapped(image, imageOrientation)
    }

    // endregion

    fun setAutosnappingSensitivity(sensitivity: Float) {
        // Passed straight to the auto-snapping controller.
        autoSnappingController.setSensitivity(sensitivity)
    }

    private data class CameraMode(val detectionOn: Boolean)
}
