// Stand-in for the scanner SDK UI's missing presenter of the document camera screen: camera
// permission, flash / auto-snap / multi-page toggles, storing snapped pictures as draft pages, and
// the navigation events (save, cancel, invalid licence, permission screens).
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.ui.di.BackgroundTaskScheduler
import io.gallero.sdk.ui.di.UiScheduler
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class CameraPresenter @Inject constructor(
    private var checkCameraPermissionUseCase: CheckCameraPermissionUseCase?,
    private val saveTakenPictureUseCase: SaveTakenPictureUseCase,
    private val navigator: Navigator,
    @param:BackgroundTaskScheduler private val backgroundTaskScheduler: Scheduler,
    @param:UiScheduler private val uiScheduler: Scheduler
) : CrossViewStatePresenter<ICameraView.State, ICameraView>(), ICameraView.Listener {

    /** Navigation event that ends snapping with the pages taken so far. */
    data class CloseSnapping(val pages: List<Page>)

    private val subscriptions = CompositeDisposable()
    private var autoSnappingConfiguration: Boolean? = null
    private var flashConfiguration: Boolean? = null
    private var multiPageConfiguration: Boolean? = null
    private var imageScale = 1f
    private var documentImageSizeLimit = PageStorageProcessor.Configuration.DEFAULT().documentImageSizeLimit

    override fun resume(view: ICameraView) {
        super.resume(view)
        view.setListener(this)
        if (state == null) {
            updateState(ICameraView.State.DEFAULT)
            autoSnappingConfiguration?.let { state!!.autoSnapping.onNext(it) }
            flashConfiguration?.let { state!!.flash.onNext(it) }
            multiPageConfiguration?.let { state!!.multiPage.onNext(it) }
        }
        subscriptions.add(state!!.cameraOpened
            .flatMap { checkCameraPermissionUseCase?.checkCameraPermission() }
            .subscribe { granted ->
                if (!granted) navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
                state!!.cameraPermissionGranted.onNext(granted)
            })
        state!!.cameraOpened.onNext(Signal.signal())
    }

    override fun pause() {
        super.pause()
        state!!.cameraClosed.onNext(Signal.signal())
        subscriptions.clear()
    }

    fun setCheckCameraPermissionUseCase(checkCameraPermissionUseCase: CheckCameraPermissionUseCase) {
        this.checkCameraPermissionUseCase = checkCameraPermissionUseCase
    }

    /** These take effect on the first resume, when the state is made. */
    fun setAutoSnappingEnabled(autoSnappingEnabled: Boolean) {
        autoSnappingConfiguration = autoSnappingEnabled
    }

    fun setFlashEnabled(flashEnabled: Boolean) {
        flashConfiguration = flashEnabled
    }

    fun setMultiPageEnabled(multiPageEnabled: Boolean) {
        multiPageConfiguration = multiPageEnabled
    }

    fun setImageScale(imageScale: Float) {
        this.imageScale = imageScale
    }

    fun setDocumentImageSizeLimit(documentImageSizeLimit: PageStorageProcessor.Configuration.Size) {
        this.documentImageSizeLimit = documentImageSizeLimit
    }

    override fun onCameraOpened() {
        state!!.pictureProcessing.onNext(false)
    }

    override fun onSavePagesClicked() {
        navigator.navigate(CloseSnapping(state!!.snappedPages.toList()))
    }

    override fun onCancelClicked() {
        subscriptions.clear()
        navigator.navigate(NAVIGATE_CANCEL_SNAPPING)
    }

    override fun onFlashClicked() {
        state!!.flash.onNext(!state!!.flash.value!!)
    }

    override fun onAutoSnappingClicked() {
        state!!.autoSnapping.onNext(!state!!.autoSnapping.value!!)
    }

    override fun onMultiPageClicked() {
        state!!.multiPage.onNext(!state!!.multiPage.value!!)
    }

    override fun checkCameraPermission() {
        checkCameraPermissionUseCase?.checkCameraPermission()?.subscribe { granted ->
            if (!granted) navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
            state!!.cameraPermissionGranted.onNext(granted)
        }?.let { subscriptions.add(it) }
    }

    override fun onActivateCameraPermission() {
        navigator.navigate(NAVIGATE_CAMERA_PERMISSION_SETTINGS)
    }

    /** Stores the picture; in single-page mode the first stored page ends snapping. */
    override fun pageSnapped(image: ByteArray, imageOrientation: Int) {
        state!!.pictureProcessing.onNext(true)
        subscriptions.add(saveTakenPictureUseCase.saveTakenPicture(image, imageOrientation, imageScale,
                documentImageSizeLimit = documentImageSizeLimit)
            .subscribeOn(backgroundTaskScheduler)
            .observeOn(uiScheduler)
            .subscribe({ page ->
                val current = state!!
                current.snappedPages.add(page)
                current.snappedPagesCount.onNext(current.snappedPages.size)
                if (!current.multiPage.value!!) navigator.navigate(CloseSnapping(current.snappedPages.toList()))
            }, { state!!.pictureProcessing.onNext(false) }, { state!!.pictureProcessing.onNext(false) }))
    }

    override fun onLicenseInvalid() {
        subscriptions.clear()
        navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)
    }

    companion object {
        const val NAVIGATE_REQUEST_CAMERA_PERMISSION = "NAVIGATE_REQUEST_CAMERA_PERMISSION"
        const val NAVIGATE_CAMERA_PERMISSION_SETTINGS = "NAVIGATE_CAMERA_PERMISSION_SETTINGS"
        const val NAVIGATE_CANCEL_SNAPPING = "NAVIGATE_CANCEL_SNAPPING"
        const val NAVIGATE_CANCEL_LICENSE_INVALID = "NAVIGATE_CANCEL_LICENSE_INVALID"
    }
}
