/*
 * Hosts a polygon-editing screen: it wires the cancel, rotate, reset, detect and done buttons to a
 * listener and renders streams from an IEditPolygonView.State onto an EditPolygonImageView and a
 * MagnifierView. Clicks go out through the listener, and results come back as state streams that
 * updateState subscribes to. Each polygon applied to the image emits polygonSet, which gates the
 * guide lines and rotation. Subscriptions live from updateState until the view is detached, and
 * the edited polygon is written back into the state on detach.
 */
package io.gallero.sdk.ui.view.edit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Function4
import io.gallero.sdk.R
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.utils.events.Signal
import net.syvodor.snap.ui.EditPolygonImageView
import net.syvodor.snap.ui.MagnifierView
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

class EditPolygonView(context: Context, attrs: AttributeSet) :
        RelativeLayout(context, attrs), IEditPolygonView {

    private lateinit var cancel: TextView

    private lateinit var detect: TextView

    private lateinit var done: TextView

    private lateinit var magnifierView: MagnifierView

    private lateinit var progressBar: ProgressBar

    private lateinit var reset: TextView

    private lateinit var rotate: TextView

    /**
     * Starts as the NULL listener, so clicks before setListener is called still have a non-null
     * target.
     */
    private var listener: IEditPolygonView.Listener = IEditPolygonView.Listener.NULL

    /**
     * Holds every subscription made by subscribeViews, and onDetachedFromWindow disposes them all
     * at once.
     */
    private val subscribtions = CompositeDisposable()

    private lateinit var editPolygonImageView: EditPolygonImageView

    /**
     * Read live from the image view, so it reflects the user's drags rather than the last value
     * the state emitted.
     */
    override val polygon: List<PointF>
        get() = editPolygonImageView.polygon

    /**
     * Holds the state given to updateState, and the detach and attach hooks read it.
     */
    private var state = IEditPolygonView.State.DEFAULT

    private lateinit var galleroSDK: GalleroSDK

    /**
     * Inflates the layout into this view before initViews, because the findViewById calls there
     * need the inflated children.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.polygon_view, this, true)
        galleroSDK = GalleroSDK(context)
        initViews()
    }

    /**
     * Pushes the edited polygon into the state before clearing subscriptions, so the state keeps
     * the user's changes while the live polygon subscription still receives it.
     */
    override fun onDetachedFromWindow() {
        state.polygon.onNext(editPolygonImageView.polygon)
        subscribtions.clear()
        super.onDetachedFromWindow()
    }

    /**
     * Restores the image rotation stored in the state, for example after the view is detached and
     * attached again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        editPolygonImageView.run {
            rotation = state.rotation.degrees.toFloat()
        }
    }

    private fun initViews() {
        progressBar = findViewById(R.id.progress)
        magnifierView = findViewById(R.id.magnifier)
        cancel = findViewById(R.id.cancel)
        rotate = findViewById(R.id.rotate)
        reset = findViewById(R.id.reset)
        detect = findViewById(R.id.detect)
        done = findViewById(R.id.done)
        editPolygonImageView = findViewById(R.id.image)
        // Rotate stays unclickable from its click until the rotation animation ends, which blocks
        // a second rotate while one is running.
        editPolygonImageView.setEditPolygonAnimationEndListener(object : EditPolygonImageView.EditPolygonAnimationEndListener {
            override fun onAnimationEnded() {
                rotate.setClickable(true)
            }
        })
        rotate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Rotate, reset, detect and done each check the license first and report
                // cancelLicenseInvalid instead of acting. Cancel skips this check.
                if (!galleroSDK.isLicenseValid) {
                    listener.cancelLicenseInvalid()
                    return
                }
                rotate.setClickable(false)
                listener.rotate()
            }
        })
        reset.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!galleroSDK.isLicenseValid) {
                    listener.cancelLicenseInvalid()
                    return
                }
                // The polygon subscription makes reset and detect clickable again once the next
                // polygon arrives, but only while the button is enabled.
                reset.setClickable(false)
                listener.reset()
            }
        })
        detect.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!galleroSDK.isLicenseValid) {
                    listener.cancelLicenseInvalid()
                    return
                }
                detect.setClickable(false)
                listener.detect()
            }
        })
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener.cancel()
            }
        })
        done.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!galleroSDK.isLicenseValid) {
                    listener.cancelLicenseInvalid()
                    return
                }
                listener.save()
            }
        })
    }

    override fun setListener(listener: IEditPolygonView.Listener) {
        this.listener = listener
    }

    /**
     * Replaces the state and subscribes to its streams. Earlier subscriptions stay in the shared
     * composite until the view is detached.
     */
    override fun updateState(newState: IEditPolygonView.State) {
        state = newState
        subscribeViews()
    }

    private fun subscribeViews() {
        subscribtions.add(state.loadingStarted
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Signal> {
                    override fun accept(signal: Signal) {
                        progressBar.visibility = View.VISIBLE
                    }
                }))

        // The 2-second delay keeps the progress bar visible for at least that long after loading
        // finishes.
        subscribtions.add(state.loadingFinished
                .delay(2, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Signal> {
                    override fun accept(signal: Signal) {
                        progressBar.visibility = View.GONE
                    }
                }))

        subscribtions.add(state.image
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Bitmap> {
                    override fun accept(bitmap: Bitmap) {
                        editPolygonImageView.setImageBitmap(bitmap)
                    }
                }))

        // combineLatest emits only once both polygon and image have produced a value, so a polygon
        // is never applied before any image is shown.
        subscribtions.add(Flowable.combineLatest(
                state.polygon,
                state.image,
                BiFunction<List<PointF>, Bitmap, EditPolygonViewState> { polygon, image ->
                    return@BiFunction EditPolygonViewState(polygon, image)
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<EditPolygonViewState> {
                    override fun accept(polygonState: EditPolygonViewState) {
                        editPolygonImageView.polygon = polygonState.polygon
                        // Reset is offered only for a changed polygon, detect only for the default one
                        if (reset.isEnabled) {
                            // If the polygon contains every default point, it counts as unchanged.
                            // Reset is then hidden and detect shown, and the reverse for an edited
                            // polygon.
                            reset.visibility = if (polygonState.polygon.containsAll(EditPolygonImageView.getDefaultPolygon()))
                                View.GONE
                            else
                                View.VISIBLE
                            reset.setClickable(true)
                        }
                        if (detect.isEnabled) {
                            detect.visibility = if (polygonState.polygon.containsAll(EditPolygonImageView.getDefaultPolygon()))
                                View.VISIBLE
                            else
                                View.GONE
                            detect.setClickable(true)
                        }
                        // The magnifier is set up again from the image view after each polygon
                        // change, then the view is redrawn.
                        magnifierView.setupMagnifier(editPolygonImageView)
                        editPolygonImageView.invalidate()
                        // Signals that a polygon has been applied, which lets the line and rotate
                        // pipelines proceed.
                        state.polygonSet.onNext(Signal.signal())
                    }
                }))

        // Guide lines are drawn only after horizontal, vertical and image have emitted and at
        // least one polygon has been applied through polygonSet.
        subscribtions.add(Flowable.combineLatest(state.horizontal, state.vertical, state.image, state.polygonSet, Function4<List<net.syvodor.snap.lib.detector.Line2D>, List<net.syvodor.snap.lib.detector.Line2D>, Bitmap, Signal, LinesViewState>({
            horizontal, vertical, image, _ ->
            return@Function4 LinesViewState(vertical, horizontal, image)
        })).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<LinesViewState> {
            override fun accept(linesViewState: LinesViewState) {
                // Posting defers setLines to the view's message queue instead of running it inside
                // this callback.
                editPolygonImageView.post(LinesViewRunnable(linesViewState))
            }
        }))
        // Each rotate signal waits for the next image and polygonSet items, each taken once, and
        // then rotates exactly one step clockwise. The bitmap is only a trigger and is not used.
        subscribtions.add(state.rotate.flatMap(object : Function<Signal, Publisher<Bitmap>> {
            override fun apply(it: Signal): Publisher<Bitmap> {
                return Flowable.combineLatest(state.image.take(1),
                        state.polygonSet.take(1),
                        BiFunction<Bitmap, Signal, Bitmap> { image, _ -> image });
            }
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(object : Consumer<Bitmap> {
                    override fun accept(image: Bitmap) {
                        editPolygonImageView.rotateClockwise()
                    }
                }))
    }

    /**
     * Pairs a polygon with the image it was emitted alongside, for the polygon subscription.
     */
    internal data class EditPolygonViewState(
            val polygon: List<PointF>,
            val image: Bitmap
    )

    /**
     * Bundles both line sets with their image so that LinesViewRunnable can apply them in one
     * call.
     */
    internal data class LinesViewState(
            val vertical: List<net.syvodor.snap.lib.detector.Line2D>,
            val horizontal: List<net.syvodor.snap.lib.detector.Line2D>,
            val image: Bitmap
    )

    /**
     * Applies the line sets and image together and then redraws, running on the image view's
     * queue.
     */
    private inner class LinesViewRunnable(private val linesViewState: LinesViewState) : Runnable {
        override fun run() {
            editPolygonImageView.setLines(linesViewState.vertical, linesViewState.horizontal, linesViewState.image)
            editPolygonImageView.invalidate()
        }
    }
}
