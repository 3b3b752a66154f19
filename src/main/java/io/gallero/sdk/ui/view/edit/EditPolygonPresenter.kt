/*
 * Lets the user adjust a page's crop polygon and rotation, then saves the result. On resume it
 * makes sure a view state exists and, if still needed, runs contour detection on the page's
 * original image off the UI thread. The results are pushed into the state's polygon, image and
 * line streams. A save signal flows through a pipeline rebuilt on every resume: it crops and
 * rotates the page in the background and then navigates with FinishEdit. setPage must be called
 * before resume, detect, reset or save, because page is lateinit.
 */
package io.gallero.sdk.ui.view.edit

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.PublishProcessor
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PolygonHelper
import io.gallero.sdk.process.PageProcessor
import io.gallero.sdk.ui.di.BackgroundTaskScheduler
import io.gallero.sdk.ui.di.PerFragment
import io.gallero.sdk.ui.di.UiScheduler
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import javax.inject.Inject
import net.syvodor.snap.entity.RotationType
import net.syvodor.snap.lib.detector.ContourDetector
import net.syvodor.snap.lib.detector.DetectionResult
import net.syvodor.snap.lib.detector.Line2D
import net.syvodor.snap.util.log.LoggerProvider

@PerFragment
class EditPolygonPresenter @Inject constructor(
        private val pageProcessor: PageProcessor,
        private val pageFileStorage: PageFileStorage,
        private val navigator: Navigator,
        @param:BackgroundTaskScheduler private val backgroundTaskScheduler: Scheduler,
        @param:UiScheduler private val uiScheduler: Scheduler) : CrossViewStatePresenter<IEditPolygonView.State, IEditPolygonView>(), IEditPolygonView.Listener {

    /**
     * PublishProcessor drops signals that arrive with no subscriber, so a save() made while paused
     * is lost.
     */
    private val save = PublishProcessor.create<Signal>()

    /**
     * Holds the detect, reset and save subscriptions. clear() in pause disposes them but keeps the
     * container usable for the next resume.
     */
    private var subscription = CompositeDisposable()

    private lateinit var page: Page

    data class FinishEdit(val page: Page)

    override fun resume(view: IEditPolygonView) {
        super.resume(view)
        view.setListener(this)

        /**
         * Only the first resume creates DEFAULT. Later resumes keep the existing state, so
         * rotation and needDetect carry over.
         */
        if (state == null) {
            updateState(IEditPolygonView.State.DEFAULT)
        }
        /**
         * processResult sets needDetect to false, so a successful detection is not repeated on
         * later resumes.
         */
        if (state!!.needDetect) {
            detect()
        }

        /**
         * Rebuilt on each resume because pause clears it. It captures the view passed to this
         * resume.
         */
        subscription.add(save
                .map {
                    state!!.loadingStarted.onNext(Signal.signal())
                    it
                }
                .observeOn(backgroundTaskScheduler)
                .map {
                    val polygon = view.polygon
                    // For example, 90 degrees gives -1 and 270 gives -3. toInt truncates toward
                    // zero.
                    val angle = (state!!.rotation.degrees.toFloat() / -90).toInt()
                    val updatedPage = pageProcessor.cropAndRotate(page, angle, polygon)

                    // Navigation happens on the background scheduler, before loadingFinished is
                    // emitted.
                    navigator.navigate(FinishEdit(updatedPage))
                    Signal.signal()
                }
                .subscribeOn(uiScheduler)
                .observeOn(uiScheduler)
                .subscribe({ state!!.loadingFinished.onNext(Signal.signal()) },
                        { state!!.loadingFinished.onNext(Signal.signal()) }))
    }

    override fun pause() {
        super.pause()
        subscription.clear()
    }

    override fun save() {
        // loadingStarted fires here and again in the pipeline's first map, so one save emits it
        // twice.
        state!!.loadingStarted.onNext(Signal.signal())
        save.onNext(Signal.signal())
    }

    override fun rotate() {
        state!!.rotate.onNext(Signal.signal())
        // Only the state's rotation changes here. cropAndRotate applies it when the page is saved.
        state!!.rotation = RotationType.rotateClockwise(state!!.rotation)
    }

    override fun reset() {
        // Reloads the original image with the full polygon and empty line lists. The page's stored
        // polygon and needDetect are left unchanged.
        subscription.add(Flowable.fromCallable({ pageFileStorage.getPreviewImageURI(page.pageId, PageFileStorage.PageFileType.ORIGINAL).path })
                .map<BitmapLines> {
                    BitmapLines(emptyList(), emptyList(), BitmapFactory.decodeFile(it), PolygonHelper.getFulPolygon())
                }
                .observeOn(uiScheduler)
                .subscribeOn(backgroundTaskScheduler)
                .subscribe({ result ->
                    state!!.polygon.onNext(result.polygon)
                    state!!.image.onNext(result.bitmap)
                }))
    }

    /**
     * Runs on the background scheduler. A null or non-OK result falls back to the stored polygon,
     * then the detected one, then the full polygon. For example, an empty page polygon plus an
     * empty detection gives the full polygon.
     */
    private fun detectStillImage(path: String): BitmapLines {
        val contourDetector = ContourDetector()
        val result = contourDetector.detect(path)
        if (result != null) {
            when (result) {
                DetectionResult.OK, DetectionResult.OK_BUT_BAD_ANGLES, DetectionResult.OK_BUT_TOO_SMALL, DetectionResult.OK_BUT_BAD_ASPECT_RATIO -> {
                    val horizontalLines = contourDetector.horizontalLines
                    val verticalLines = contourDetector.verticalLines
                    val polygon = if (page.polygon.isEmpty()) contourDetector.polygonF else page.polygon
                    return BitmapLines(horizontalLines, verticalLines, BitmapFactory.decodeFile(path), polygon)
                }
                else -> {
                }
            }
        }
        val horizontalLines = contourDetector.horizontalLines
        val verticalLines = contourDetector.verticalLines
        val detectedPolygon = if (page.polygon.isEmpty() && contourDetector.polygonF.isEmpty()) PolygonHelper.getFulPolygon() else (if (!page.polygon.isEmpty()) page.polygon else contourDetector.polygonF)
        return BitmapLines(horizontalLines, verticalLines, BitmapFactory.decodeFile(path), detectedPolygon)
    }

    /**
     * Runs on the UI scheduler. A stored page polygon again overrides the detected one.
     */
    private fun processResult(result: BitmapLines) {
        state!!.needDetect = false
        if (page.polygon.isEmpty()) {
            state!!.polygon.onNext(result.polygon)
        } else {
            state!!.polygon.onNext(page.polygon)
        }
        state!!.image.onNext(result.bitmap)
        if (result.horizontal != null) {
            state!!.horizontal.onNext(result.horizontal)
        }
        if (result.vertical != null) {
            state!!.vertical.onNext(result.vertical)
        }
    }

    /**
     * Failures are only logged. needDetect stays true, so the next resume retries detection.
     */
    override fun detect() {
        subscription.add(Flowable.fromCallable { pageFileStorage.getPreviewImageURI(page.pageId, PageFileStorage.PageFileType.ORIGINAL).path }
                .map(this::detectStillImage)
                .observeOn(uiScheduler)
                .subscribeOn(backgroundTaskScheduler)
                .subscribe(this::processResult, { LoggerProvider.getLogger().logException(it) }))
    }

    override fun cancel() {
        navigator.navigate(CANCEL)
    }

    override fun cancelLicenseInvalid() {
        navigator.navigate(CANCEL_LICENSE_INVALID)
    }

    fun setPage(page: Page) {
        this.page = page
    }

    /**
     * Carries detection output from the background thread to processResult.
     */
    data class BitmapLines internal constructor(val horizontal: List<Line2D>?, val vertical: List<Line2D>?, val bitmap: Bitmap,
                                      val polygon: List<PointF>)

    companion object {
        const val CANCEL = "CANCEL"
        const val CANCEL_LICENSE_INVALID = "CANCEL_LICENSE_INVALID"
    }

    /**
     * Runs once per presenter instance, before any resume reads State.DEFAULT.
     */
    init {

        IEditPolygonView.State.resetDefault()
    }
}
