package io.gallero.sdk.ui.view.edit

import android.graphics.Bitmap
import android.graphics.PointF
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.utils.events.Signal
import net.syvodor.snap.entity.RotationType
import net.syvodor.snap.lib.detector.Line2D

/**
 * {@link StatelessView} interface that defines the edit polygon view.
 * <ul> Current Features:
 *   <li>Display the input image of the document on the canvas</li>
 *   <li>Display a polygon on the original image</li>
 *   <li>Move corners of the polygon</li>
 *   <li>Highlight vertical and horizontal axes that cross the moving polygon's corner</li>
 *   <li>Trigger callback when "Cancel", "Save", "Detect", "Reset" and "Rotate" are pressed</li>
 * </ul>
 *
 * Additional information:
 * <ul>
 *   <li>Default values for the UI is defined in {@link State}</li>
 * </ul>
 */
interface IEditPolygonView : StatelessView<IEditPolygonView.State> {

    /**
     * The polygon currently shown in the view.
     */
    val polygon: List<PointF>

    /**
     * Takes a non-null listener; pass Listener.NULL to receive no callbacks.
     */
    fun setListener(listener: Listener)

    interface Listener {
        companion object {
            // Listener that does nothing on any callback
            val NULL: Listener = object : Listener {
                override fun cancel() {
                }

                override fun cancelLicenseInvalid() {
                }

                override fun save() {
                }

                override fun reset() {
                }

                override fun detect() {
                }

                override fun rotate() {
                }
            }
        }

        /**
         * This will be called if a cancel button will be clicked
         */
        fun cancel()

        /**
         * This will be called if a cancel button will be clicked and the license is invalid
         */
        fun cancelLicenseInvalid()

        /**
         * This will be called if save button will be clicked.
         */
        fun save()

        /**
         * This will be called if reset button will be clicked.
         */
        fun reset()

        /**
         * This will be called if detect button will be clicked.
         */
        fun detect()

        /**
         * This will be called if rotate button will be clicked.
         */
        fun rotate()
    }

    /**
     * The state that this view operates.
     */
    class State {
        /**
         * DEFAULT is a single mutable instance, so every view built from it shares the same
         * processors. The BehaviorProcessor fields replay their last value to each new subscriber,
         * so a polygon or image emitted for one screen is seen by the next unless resetDefault()
         * runs.
         */
        companion object {
            /**
             * Default [State] to specify initial view state.
             */
            var DEFAULT = State()

            /**
             * Replaces [DEFAULT] with a fresh [State].
             */
            fun resetDefault() {
                // A fresh State brings new, empty processors. Subscribers still attached to the
                // old DEFAULT see no later emissions.
                DEFAULT = State()
            }
        }

        /**
         * Whether the polygon should be detected.
         */
        var needDetect = true

        /**
         * Signal that will be emitted when the loading begins.
         */
        val loadingStarted: PublishProcessor<Signal> = PublishProcessor.create()

        /**
         * Signal that will be emitted when the loading finishes.
         */
        val loadingFinished: PublishProcessor<Signal> = PublishProcessor.create()

        /**
         * Signal that will be emitted when the polygon has been set.
         */
        val polygonSet: BehaviorProcessor<Signal> = BehaviorProcessor.create()

        /**
         * Current rotation of the image.
         */
        var rotation = RotationType.ROTATION_0

        /**
         * Signal that requests a rotation of the image.
         */
        val rotate: PublishProcessor<Signal> = PublishProcessor.create()

        /**
         * Polygon shown on the image.
         */
        val polygon: BehaviorProcessor<List<PointF>> = BehaviorProcessor.create()

        /**
         * Image of the document.
         */
        val image: BehaviorProcessor<Bitmap> = BehaviorProcessor.create()

        /**
         * Horizontal lines of the document.
         */
        val horizontal: BehaviorProcessor<List<Line2D>> = BehaviorProcessor.create()

        /**
         * Vertical lines of the document.
         */
        val vertical: BehaviorProcessor<List<Line2D>> = BehaviorProcessor.create()
    }


}
