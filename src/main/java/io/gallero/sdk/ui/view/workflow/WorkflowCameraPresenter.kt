/*
 * Drives a camera screen through the ordered steps of a Workflow. Once the camera opens and
 * permission is granted, it shows a step and accepts live detection results and snapped pictures
 * for it. It saves pages through use cases and moves to the next step until the last, then
 * navigates with a FinishWorkflow holding the stored results. WorkflowStepsCache is the state
 * shared by the serialized frame pipeline and the snapped-picture path. resume must run before any
 * listener callback, because every callback dereferences state with !!. pause, cancel and an
 * invalid license all clear the subscriptions that resume created.
 */
package io.gallero.sdk.ui.view.workflow

import android.graphics.Rect
import android.graphics.RectF
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.ui.di.BackgroundTaskScheduler
import io.gallero.sdk.ui.di.UiScheduler
import io.gallero.sdk.ui.entity.workflow.BasicWorkflowStepResult
import io.gallero.sdk.ui.entity.workflow.ScanBarCodeWorkflowStep
import io.gallero.sdk.ui.entity.workflow.ScanDisabilityCertificateWorkflowStep
import io.gallero.sdk.ui.entity.workflow.ScanDocumentPageWorkflowStep
import io.gallero.sdk.ui.entity.workflow.ScanMachineReadableZoneWorkflowStep
import io.gallero.sdk.ui.entity.workflow.ScanPayFormWorkflowStep
import io.gallero.sdk.ui.entity.workflow.Workflow
import io.gallero.sdk.ui.entity.workflow.WorkflowStep
import io.gallero.sdk.ui.entity.workflow.WorkflowStepError
import io.gallero.sdk.ui.entity.workflow.WorkflowStepResult
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.interactor.RemovePageUseCase
import io.gallero.sdk.ui.view.interactor.SaveCameraFrameUseCase
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase
import io.gallero.sdk.ui.view.interactor.WorkflowDetectionUseCase
import io.gallero.sdk.ui.view.workflow.camera.WorkflowFrameHandler
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import net.syvodor.snap.lib.detector.DetectionResult
import net.syvodor.snap.util.log.LoggerProvider

/**
 * A presenter to implement logic of the [IWorkflowCameraView].
 */
class WorkflowCameraPresenter @Inject constructor(
    var checkCameraPermissionUseCase: CheckCameraPermissionUseCase?,
    private val saveTakenPictureUseCase: SaveTakenPictureUseCase,
    private val saveCameraFrameUseCase: SaveCameraFrameUseCase,
    private val workflowDetectionUseCase: WorkflowDetectionUseCase,
    private val removePageUseCase: RemovePageUseCase,
    private val navigator: Navigator,
    @BackgroundTaskScheduler
    private val backgroundTaskScheduler: Scheduler,
    @UiScheduler
    private val uiScheduler: Scheduler
) : CrossViewStatePresenter<IWorkflowCameraView.State,
        IWorkflowCameraView>(), IWorkflowCameraView.Listener {

    /**
     * A data class to represent finished workflow state.
     * @see [Workflow]
     * @param workflow - workflow object with all required workflow steps
     * @param workflowResults - list of [WorkflowStepResult] with result of each step in the workflow.
     */
    data class FinishWorkflow(
        val workflow: Workflow,
        val workflowResults: List<WorkflowStepResult>
    )

    ////////////////////////////////////////////////////////////////////////////////////////////////
    companion object {
        /**
         * String keys handed to navigator.navigate to ask the hosting screen for an action such as
         * a permission request, a beep or closing.
         */
        const val NAVIGATE_REQUEST_CAMERA_PERMISSION = "NAVIGATE_REQUEST_CAMERA_PERMISSION"
        const val NAVIGATE_PLAY_BEEP = "NAVIGATE_PLAY_BEEP"
        const val NAVIGATE_CANCEL_SNAPPING = "NAVIGATE_CANCEL_SNAPPING"
        const val NAVIGATE_CLOSE_SNAPPING = "NAVIGATE_CLOSE_SNAPPING"
        const val NAVIGATE_CANCEL_LICENSE_INVALID = "NAVIGATE_CANCEL_LICENSE_INVALID"
        const val NAVIGATE_CAMERA_PERMISSION_SETTINGS = "NAVIGATE_CAMERA_PERMISSION_SETTINGS"
        /**
         * How long a TOAST-mode step error keeps errorProcessing true before
         * disableErrorProcessingWithDelay publishes false.
         */
        const val ERROR_PROCESSING_DELAY_IN_SECONDS: Long = 2L
    }

    /**
     * Pushed to the flash subject only when resume finds no state, so a value set after that first
     * resume is not applied to an existing state.
     */
    private var flashConfiguration: Boolean? = null

    /**
     * Kept apart from subscriptions so that storePageInDraftRepository can dispose just the
     * previous picture save before starting a new one.
     */
    private var saveTakenPictureSubscription: Disposable? = null
    private val subscriptions = CompositeDisposable()
    /**
     * Its steps list sets the order that goToNextStepOrShowResult walks and the order of results
     * in FinishWorkflow.
     */
    internal var workflow: Workflow = Workflow()
    internal val stepsCache: WorkflowStepsCache = WorkflowStepsCache()

    /**
     * Receives frames that passed validateStepResult. With onBackpressureDrop ahead of concatMap,
     * frames beyond what concatMap has requested are dropped instead of queued behind a running
     * save.
     */
    private val frameDataFlow = PublishProcessor.create<WorkflowFrameHandler.DetectedFrameData>()
    /**
     * saveDetectionResult emits here from the background scheduler; the subscriber hops to the UI
     * scheduler before asking the navigator to beep.
     */
    private val beepFlow = PublishProcessor.create<Signal>()

    /**
     * Defines the scale of the taken images from the camera.
     */
    private var imageScale: Float = 1f
    /**
     * When true, cancelling deletes every captured and video-frame page held in stepsCache.
     */
    private var cleanupOnCancel: Boolean = true
    private var documentImageSizeLimit: PageStorageProcessor.Configuration.Size =
        PageStorageProcessor.Configuration.DEFAULT().documentImageSizeLimit

    private val logger = LoggerProvider.getLogger()

    // region Lifecycle

    override fun resume(view: IWorkflowCameraView) {
        super.resume(view)
        view.setListener(this)

        // DEFAULT and the flash configuration are applied only when no state exists, so an
        // existing state keeps its values across pause and resume.
        if (state == null) {
            updateState(IWorkflowCameraView.State.DEFAULT)
            flashConfiguration?.let { state!!.flash.onNext(it) }
        }

        // Each cameraOpened signal rechecks permission. A denial asks the navigator for a
        // permission request, and the result is published to cameraPermissionGranted either way.
        subscriptions.add(state!!.cameraOpened
            .flatMap {
                checkCameraPermissionUseCase?.checkCameraPermission()
            }
            .subscribe {
                if (!it) navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
                state!!.cameraPermissionGranted.onNext(it)
            })

        subscriptions.add(state!!.cameraPermissionGranted
            .filter { it }
            .subscribe {
                // Keeping an existing currentStep means a later grant does not send the user back
                // to the first step; first() throws if the workflow has no steps.
                stepsCache.currentStep = stepsCache.currentStep ?: workflow.steps.first()
                state!!.currentStep.onNext(stepsCache.currentStep)
            })

        subscriptions.add(frameDataFlow
            .onBackpressureDrop()
            .concatMap { detectedFrameData ->
                val detectedFrameStep = detectedFrameData.workflowStepResult!!.step
                // Saves a camera-frame image only for a step that wants a video frame page, has
                // none stored yet, and does not want a captured page. Later frames for that step
                // just replace its result, and the stored page is kept.
                if (detectedFrameStep.wantsVideoFramePage && stepsCache.stepResults[detectedFrameStep]?.videoFramePage == null && !detectedFrameStep.wantsCapturedPage) {
                    saveCameraFrame(detectedFrameData).flatMap { framePage ->
                        saveDetectionResult(detectedFrameStep, detectedFrameData, framePage)
                    }
                } else {
                    saveDetectionResult(detectedFrameStep, detectedFrameData)
                }
            }
            .subscribeOn(backgroundTaskScheduler)
            .observeOn(uiScheduler)
            .subscribe(
                {
                },
                { e ->
                    restartCurrentStep()
                    // The error restarts the current step, which discards its pages. It also ends
                    // this subscription, so no frames are processed until the next resume
                    // subscribes again.
                    logger.logException(e)
                }
            ))

        // Bridges beep signals to the navigator on the UI scheduler; extra signals are dropped
        // under backpressure.
        subscriptions.add(beepFlow
            .onBackpressureDrop()
            .subscribeOn(backgroundTaskScheduler)
            .observeOn(uiScheduler)
            .subscribe { navigator.navigate(NAVIGATE_PLAY_BEEP) })

        // Emitted only after every subscriber above is attached, so the permission check chain
        // sees this signal.
        state!!.cameraOpened.onNext(Signal.signal())
    }

    override fun pause() {
        super.pause()
        // cameraClosed is published while state still has its subscribers, before they are
        // cleared.
        state!!.cameraClosed.onNext(Signal.signal())
        subscriptions.clear()
        // Once nulled, checkCameraPermission and the cameraOpened chain skip the permission check
        // until a new use case is assigned to the public property.
        checkCameraPermissionUseCase = null
    }

    // endregion

    // region Processor Interface

    override fun onCameraOpened() {
        state!!.pictureProcessing.onNext(false)
    }

    override fun onActivateCameraPermission() {
        navigator.navigate(NAVIGATE_CAMERA_PERMISSION_SETTINGS)
    }

    override fun onCancelClicked() {
        // Page removal starts before the subscriptions are cleared and is not added to them, so
        // clearing does not cancel it.
        if (cleanupOnCancel) removeCachedPages()

        subscriptions.clear()
        navigator.navigate(NAVIGATE_CANCEL_SNAPPING)
    }

    private fun removeCachedPages() {
        // Collects both the captured and the video-frame page of every step result, so one
        // removePages call deletes all of them.
        val pages: MutableList<Page> = ArrayList()
        stepsCache.stepResults.forEach {
            it.value.capturedPage?.let { capturedPage -> pages.add(capturedPage) }
            it.value.videoFramePage?.let { videoFramePage -> pages.add(videoFramePage) }
        }

        removePageUseCase.removePages(pages)
            .subscribeOn(backgroundTaskScheduler)
            .observeOn(uiScheduler)
            .subscribe()
    }

    override fun onLicenseInvalid() {
        subscriptions.clear()
        navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)
    }

    override fun onFlashClicked() {
        // Toggles the current flash value; the !! requires the flash subject to already hold one.
        state!!.flash.onNext(!state!!.flash.value!!)
    }

    override fun onNewDetectionResult(detectedFrameData: WorkflowFrameHandler.DetectedFrameData) {
        // Only frames for the current step are validated; frames for any other step, or frames
        // arriving with no current step, are ignored.
        val detectedFrameStep = detectedFrameData.workflowStepResult!!.step
        val currentStep = stepsCache.currentStep?.let { step ->
            if (step == detectedFrameStep) {
                validateStepResult(detectedFrameData)
                step
            } else {
                null
            }
        }
        currentStep ?: return
    }

    override fun onErrorDialogClosed() {
        // Clears the error flag that storePageInDraftRepository set when the step error was shown
        // in a dialog.
        state!!.errorProcessing.onNext(false)
    }

    internal fun saveDetectionResult(
        detectedFrameStep: WorkflowStep,
        detectedFrameData: WorkflowFrameHandler.DetectedFrameData,
        framePage: Page? = null
    ): Flowable<Signal> = Flowable.create({
        // Records the frame geometry for the step, which later supplies rectOfInterest and the
        // finder rectangle when a picture is snapped.
        stepsCache.stepFrameData[detectedFrameStep] = StepFrameData(detectedFrameData)
        var currentStepResult = stepsCache.stepResults[detectedFrameStep]
        // The beep fires only on the first result stored for a beepable step, so repeated
        // detections of the same code stay silent.
        if (currentStepResult == null && isBeepableStep(detectedFrameStep)) {
            beepFlow.onNext(Signal())
        }
        // The incoming result replaces the stored one but inherits its saved pages, so the pages
        // are not lost when a newer detection arrives.
        stepsCache.stepResults[detectedFrameStep] = detectedFrameData.workflowStepResult!!.apply {
            currentStepResult?.let {
                this.capturedPage = it.capturedPage
                this.videoFramePage = it.videoFramePage
            }
        }
        currentStepResult = stepsCache.stepResults[detectedFrameStep]
        framePage?.let {
            // A freshly saved frame page overrides any inherited one.
            currentStepResult!!.videoFramePage = it
        }
        // Steps that want a captured page stay current until pageSnapped stores the picture.
        if (!detectedFrameStep.wantsCapturedPage) goToNextStepOrShowResult()
        it.onNext(Signal.signal())
        it.onComplete()
    }, BackpressureStrategy.DROP)

    /**
     * @return true if `wantsCapturedPage` is not set and the step is an instance of
     * [ScanMachineReadableZoneWorkflowStep], [ScanPayFormWorkflowStep],
     * [ScanDisabilityCertificateWorkflowStep] or [ScanBarCodeWorkflowStep]
     */
    private fun isBeepableStep(detectedFrameStep: WorkflowStep): Boolean {
        return !detectedFrameStep.wantsCapturedPage &&
                (detectedFrameStep is ScanMachineReadableZoneWorkflowStep
                        || detectedFrameStep is ScanPayFormWorkflowStep
                        || detectedFrameStep is ScanDisabilityCertificateWorkflowStep
                        || detectedFrameStep is ScanBarCodeWorkflowStep)
    }

    internal fun saveCameraFrame(detectedFrameData: WorkflowFrameHandler.DetectedFrameData) =
        with(detectedFrameData) {
            // When the frame has no rectOfInterest, RectF(0, 0, 1, 1) is passed, the full frame in
            // normalized coordinates.
            saveCameraFrameUseCase.saveCameraFrame(
                data = frame,
                orientation = frameOrientation,
                dataWidth = frameWidth,
                dataHeight = frameHeight,
                imageScale = imageScale,
                requiredAspectRatios = workflowStepResult!!.step.requiredAspectRatios,
                rectOfInterest = rectOfInterest ?: RectF(0f, 0f, 1f, 1f),
                imageSizeLimit = documentImageSizeLimit
            )
        }

    /**
     * Three acceptance rules. A document page step needs DetectionResult.OK whatever its flags.
     * Any other step that wants a captured page also needs OK. Any other step is accepted when its
     * workflowStepValidation returns no WorkflowStepError. Rejected frames are dropped silently.
     */
    private fun validateStepResult(detectedFrameData: WorkflowFrameHandler.DetectedFrameData) {
        if (detectedFrameData.workflowStepResult!!.step is ScanDocumentPageWorkflowStep) {
            if (detectedFrameData.detectionResult === DetectionResult.OK) {
                frameDataFlow.onNext(detectedFrameData)
            }
        } else if (detectedFrameData.workflowStepResult!!.step.wantsCapturedPage && detectedFrameData.detectionResult === DetectionResult.OK) {
            frameDataFlow.onNext(detectedFrameData)
        } else if (!detectedFrameData.workflowStepResult!!.step.wantsCapturedPage && (detectedFrameData.workflowStepResult!!.step.workflowStepValidation as (WorkflowStepResult) -> WorkflowStepError?)(
                detectedFrameData.workflowStepResult!!
            ) == null
        ) {
            // For steps without a captured page, the step's own validator decides, so a frame with
            // a non-OK detectionResult can still pass.
            frameDataFlow.onNext(detectedFrameData)
        }
    }

    override fun pageSnapped(image: ByteArray, imageOrientation: Int) {
        // A step without a captured page already has its result from live detection, so a snap
        // only advances the workflow.
        if (stepsCache.currentStep?.wantsCapturedPage == true) {
            storePageInDraftRepository(image, imageOrientation)
        } else {
            goToNextStepOrShowResult()
        }
    }

    override fun checkCameraPermission() {
        // Does the same as the cameraOpened chain but only once; it does nothing while the use
        // case is null.
        checkCameraPermissionUseCase?.checkCameraPermission()?.subscribe {
            if (!it) navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
            state!!.cameraPermissionGranted.onNext(it)
        }?.let {
            subscriptions.add(it)
        }
    }

    // endregion

    // region Helpers

    private fun storePageInDraftRepository(image: ByteArray, imageOrientation: Int) {

        // Set true here and reset on success or in restartCurrentStep, so the view shows
        // processing for the whole detect-and-save chain.
        state!!.pictureProcessing.onNext(true)

        saveTakenPictureSubscription?.dispose()

        // First detects on the still image, or reuses the live result, then saves the picture. The
        // detection result is stored before saving, and its pages come from the cached result.
        saveTakenPictureSubscription = detectOrSkip(image, imageOrientation)
            .flatMap { workflowStepResult ->

                workflowStepResult?.let { result ->
                    stepsCache.currentStepResult()?.let { cachedResult ->
                        result.capturedPage = cachedResult.capturedPage
                        result.videoFramePage = cachedResult.videoFramePage
                    }
                    // Storing the result before the save lets the success handler attach the page
                    // to it through currentStepResult.
                    stepsCache.stepResults[stepsCache.currentStep!!] = result
                }

                saveTakenPictureUseCase.saveTakenPicture(
                    image = image,
                    imageOrientation = imageOrientation,
                    imageScale = imageScale,
                    requiredAspectRatios = stepsCache.currentStep!!.requiredAspectRatios,
                    rectOfInterest = stepsCache.currentStepFrameData()?.rectOfInterest
                        ?: RectF(0f, 0f, 1f, 1f),
                    documentImageSizeLimit = documentImageSizeLimit
                )
            }
            .subscribeOn(backgroundTaskScheduler)
            .observeOn(uiScheduler)
            .subscribe({ page ->

                stepsCache.currentStepResult()?.let {
                    // The saved picture becomes the step's captured page. If no result exists, a
                    // BasicWorkflowStepResult is created around the page.
                    it.capturedPage = page
                    stepsCache.stepResults[stepsCache.currentStep!!] = it
                } ?: kotlin.run {
                    stepsCache.stepResults[stepsCache.currentStep!!] =
                        BasicWorkflowStepResult(stepsCache.currentStep!!, page)
                }

                state!!.pictureProcessing.onNext(false)
                goToNextStepOrShowResult()
            }, { e ->

                if (e is WorkflowDetectionUseCase.InvalidDetectionResult) {
                    // Only an InvalidDetectionResult shows an error. A TOAST error clears the flag
                    // after the delay; other show modes wait for onErrorDialogClosed.
                    state!!.errorProcessing.onNext(true)
                    if (e.workflowStepError.showMode == WorkflowStepError.ShowMode.TOAST) {
                        disableErrorProcessingWithDelay()
                    }
                    state!!.workflowStepError.onNext(e.workflowStepError)
                }
                // Every failure, including a failed save, restarts the step and removes pages
                // already stored for it.
                restartCurrentStep()
                logger.logException(e)
            })
    }

    private fun disableErrorProcessingWithDelay() {
        // Added to subscriptions, so pausing or cancelling before the delay ends leaves
        // errorProcessing unchanged.
        subscriptions.add(Flowable.timer(ERROR_PROCESSING_DELAY_IN_SECONDS, TimeUnit.SECONDS)
            .subscribe { state!!.errorProcessing.onNext(false) })
    }

    private fun detectOrSkip(image: ByteArray, imageOrientation: Int): Flowable<out WorkflowStepResult?> {
        // Steps that want a captured page run detection on the still image, with the finder
        // rectangle from the last live frame; other steps reuse their cached live result.
        return if (stepsCache.currentStep!!.wantsCapturedPage) {
            workflowDetectionUseCase.detect(
                currentStep = stepsCache.currentStep!!,
                image = image,
                imageOrientation = imageOrientation,
                finderRectF = calculateFinderRectF()
            )
        } else {
            Flowable.just(stepsCache.currentStepResult())
        }
    }

    private fun restartCurrentStep() {
        // Unblocks the view before deleting pages, whatever restart path led here.
        state!!.pictureProcessing.onNext(false)

        // remove cached saved pages
        stepsCache.currentStepResult()?.let { currentStepResult ->
            currentStepResult.videoFramePage?.let {
                // Page removals are fire-and-forget and kept out of subscriptions, so later clears
                // do not cancel them.
                removePageUseCase.removePage(it)
                    .subscribeOn(backgroundTaskScheduler)
                    .observeOn(uiScheduler)
                    .subscribe()
            }
            currentStepResult.capturedPage?.let {
                removePageUseCase.removePage(it)
                    .subscribeOn(backgroundTaskScheduler)
                    .observeOn(uiScheduler)
                    .subscribe()
            }
        }

        // Dropping the result and frame data, then republishing the same step, lets the view
        // restart capture for that step from scratch.
        stepsCache.stepResults.remove(stepsCache.currentStep!!)
        stepsCache.stepFrameData.remove(stepsCache.currentStep!!)
        state!!.currentStep.onNext(stepsCache.currentStep)
    }

    private fun calculateFinderRectF(): RectF? {
        // Converts the finder rectangle to 0..1 coordinates of the frame as oriented. Example:
        // orientation 90, width 1920, height 1080; 90 rem 180 is 90, so the sizes swap to 1080 by
        // 1920, and left 108 becomes 0.1. It returns null without frame data or a finder
        // rectangle.
        stepsCache.currentStepFrameData()?.let { stepFrameData ->
            return stepFrameData.finderRect?.let {
                val (frameWidth: Int, frameHeight: Int) = when (stepFrameData.frameOrientation.rem(
                    180
                )
                ) {
                    0 -> {
                        Pair(stepFrameData.frameWidth, stepFrameData.frameHeight)
                    }
                    else -> {
                        Pair(stepFrameData.frameHeight, stepFrameData.frameWidth)
                    }
                }

                RectF(
                    it.left / frameWidth.toFloat(),
                    it.top / frameHeight.toFloat(),
                    it.right / frameWidth.toFloat(),
                    it.bottom / frameHeight.toFloat()
                )
            }

        }
        return null
    }

    private fun goToNextStepOrShowResult() {

        // With no current step, indexOf returns -1, which differs from lastIndex of a non-empty
        // list, so the first step is selected.
        val currentPosition = workflow.steps.indexOf(stepsCache.currentStep)
        if (currentPosition != workflow.steps.lastIndex) {

            stepsCache.currentStep = workflow.steps[currentPosition.plus(1)]

            state!!.currentStep.onNext(stepsCache.currentStep)
        } else {
            // The results follow workflow order and skip steps that have no stored result, so the
            // list can be shorter than the steps list.
            navigator.navigate(FinishWorkflow(workflow = workflow,
                workflowResults = workflow.steps
                    .filter {
                        stepsCache.stepResults[it] != null
                    }
                    .map {
                        stepsCache.stepResults[it]!!
                    })
            )
        }
    }

    // endregion

    // region Configuration

    fun setFlashEnabled(flashEnabled: Boolean) {
        flashConfiguration = flashEnabled
    }

    fun setImageScale(imageScale: Float) {
        // Passed to both the camera-frame save and the snapped-picture save.
        this.imageScale = imageScale
    }

    fun setDocumentImageSizeLimit(documentImageSizeLimit: PageStorageProcessor.Configuration.Size) {
        // Limits the size of page images saved from live frames and from snapped pictures.
        this.documentImageSizeLimit = documentImageSizeLimit
    }

    fun setCleanupOnCancel(cleanupOnCancel: Boolean) {
        // Read only by onCancelClicked; pages are kept when this is false.
        this.cleanupOnCancel = cleanupOnCancel
    }

    // endregion

    // region Useful data classes

    internal data class WorkflowStepsCache(
        var currentStep: WorkflowStep? = null,
        val stepResults: HashMap<WorkflowStep, WorkflowStepResult> = hashMapOf(),
        val stepFrameData: HashMap<WorkflowStep, StepFrameData> = hashMapOf()
    ) {
        /**
         * Returns null when currentStep is null or has no stored result. The maps are keyed by the
         * WorkflowStep object itself, so its equality decides lookups.
         */
        fun currentStepResult(): WorkflowStepResult? {
            return this.stepResults[this.currentStep]
        }

        fun currentStepFrameData(): StepFrameData? {
            return this.stepFrameData[this.currentStep]

        }
    }

    /**
     * A snapshot of one frame's geometry, kept per step so a later snap can reuse the finder
     * rectangle and the region of interest.
     */
    internal data class StepFrameData(
        val frameOrientation: Int = 0,
        val frameWidth: Int = 0,
        val frameHeight: Int = 0,
        val finderRect: Rect? = null,
        val rectOfInterest: RectF? = null
    ) {
        /**
         * Copies only the geometry fields; the frame bytes and the detection result are not kept.
         */
        constructor(detectedFrameData: WorkflowFrameHandler.DetectedFrameData) : this(
            frameOrientation = detectedFrameData.frameOrientation,
            frameWidth = detectedFrameData.frameWidth,
            frameHeight = detectedFrameData.frameHeight,
            finderRect = detectedFrameData.finderRect,
            rectOfInterest = detectedFrameData.rectOfInterest
        )
    }

    // endregion
}
