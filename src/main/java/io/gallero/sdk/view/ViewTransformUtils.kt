package io.gallero.sdk.view

import android.animation.Animator
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import kotlin.jvm.JvmStatic

object ViewTransformUtils {
    var shownAlpha: Float = 1f
        private set

    val hiddenAlpha: Float = 0f

    private val translationXIndex = 0
    private var translationYIndex = 1
    private var scaleXIndex = 2
    private var scaleYIndex = 3
    private var rotationIndex = 4
    private var alphaIndex = 5

    var fallbackScale = 1f
        private set

    /**
     * Removes itself after its first pre-draw, so the runnable runs at most once per registration.
     * The removal sits in finally so a throwing runnable cannot leave the listener attached.
     */
    private class RunAfterPreDrawListener(private val runnable: Runnable, private val view: View) : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            try {
                runnable.run()
            } finally {
                view.viewTreeObserver.removeOnPreDrawListener(this)
            }

            // Returning true lets the current draw pass go ahead.
            return true
        }
    }

    /**
     * Saved View state
     */
    fun saveViewState(view: View) {
        // Six slots, one for each index constant above; the array is stored in the view's tag and
        // overwrites whatever tag was there.
        val viewState = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f)
        viewState[translationXIndex] = view.translationX
        viewState[translationYIndex] = view.translationY
        viewState[scaleXIndex] = view.scaleX
        viewState[scaleYIndex] = view.scaleY
        viewState[rotationIndex] = view.rotation
        viewState[alphaIndex] = view.alpha
        view.tag = viewState
    }

    /**
     * Restore saved view state
     */
    fun restoreViewState(view: View) {
        // A view with no tag was never saved, so there is nothing to restore.
        if (view.tag == null) {
            return

        }
        // Any non-null tag that is not a FloatArray throws IllegalStateException.
        val state = view.tag as? FloatArray ?: throw IllegalStateException()

        view.translationX = state[translationXIndex]
        view.translationY = state[translationYIndex]

        view.scaleX = state[scaleXIndex]
        view.scaleY = state[scaleYIndex]

        view.rotation = state[rotationIndex]

        view.alpha = state[alphaIndex]
    }

    val initialRotation = 0f

    /**
     * Sets listener to call after preDraw
     */
    fun runAfterPreDraw(view: View, runnable: Runnable) {
        view.viewTreeObserver.addOnPreDrawListener(RunAfterPreDrawListener(runnable, view))
    }

    /**
     * Returns global visible rect of view
     */
    fun getGlobalVisibleRect(view: View): Rect {
        val rect = Rect()
        view.getGlobalVisibleRect(rect)
        return rect
    }

    /**
     * Compute view scale that brings supplied bitmap to fit into view, given existing
     * rotation and padding. Returns non-zero value when bitmap is null or has zero size
     */
    fun fitScaleForBitmap(bitmap: Bitmap?, view: View, rotation: Float): Float {
        if (bitmap == null) {
            // With no bitmap, fallbackScale is returned, which is 1 unless changed here.
            return fallbackScale
        }
        val imageBounds = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        return computeFitScale(view, rotation, imageBounds)
    }

    /**
     * Compute view scale that brings supplied drawable to fit into view, given existing
     * rotation and padding. Returns non-zero value when drawable is null or has zero size
     */
    fun fitScaleForDrawable(drawable: Drawable?, view: View, rotation: Float): Float {
        if (drawable == null) {
            return fallbackScale
        }
        // A drawable without intrinsic size reports -1 for width and height, so the bounds come
        // out negative rather than empty.
        val imageBounds = RectF(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat())
        return computeFitScale(view, rotation, imageBounds)
    }

    /**
     * Compute view scale that fits passed content bounds into view, given existing
     * rotation and padding.
     * If in doubt, pass initialRotation.
     *
     * @param view View to compute scale for.
     * @param rotation View's expected rotation in degrees.
     * @param imageBounds Content's bounds. Will be changed to actual rotated bounds.
     * @return computed scale
     */
    @JvmStatic
    fun computeFitScale(view: View, rotation: Float, imageBounds: RectF): Float {
        // The target is the view's content area; with width 100 and 10 padding on each side it is
        // 80 wide.
        val targetBounds = RectF(0f, 0f,  // left and top
                (view.width - view.paddingLeft - view.paddingRight).toFloat(),  // right - left
                (view.height - view.paddingBottom - view.paddingTop).toFloat() // bottom - top
        )

        val displayMatrix = Matrix()
        // Rotating about the image's centre and mapping the rect gives the rotated bounding box.
        // For a 200x100 image rotated 90 degrees, this becomes 100x200.
        displayMatrix.setRotate(rotation, imageBounds.centerX(), imageBounds.centerY())
        displayMatrix.mapRect(imageBounds)

        displayMatrix.reset()
        // FILL scales each axis on its own, so both scale factors can be read back from the
        // matrix.
        displayMatrix.setRectToRect(imageBounds, targetBounds, Matrix.ScaleToFit.FILL)
        val array = FloatArray(9)
        displayMatrix.getValues(array)
        // The smaller factor keeps both sides inside the target. For 100x200 content in an 80x80
        // area, the factors are 0.8 and 0.4, and 0.4 is returned.
        return Math.min(array[Matrix.MSCALE_X], array[Matrix.MSCALE_Y])
    }

    var actionModeCallback: ActionMode.Callback = object : ActionMode.Callback {
        // Returning false from onCreateActionMode cancels the action mode, so this callback keeps
        // a selection action mode from starting.
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {}
    }

    open class AnimationEndListener : Animator.AnimatorListener {
        private var ended = false

        override fun onAnimationStart(animator: Animator) {
            ended = false
        }

        /**
         * Fires onAnimationEndOnce only once per start, even if onAnimationEnd is delivered again;
         * onAnimationStart re-arms it.
         */
        override fun onAnimationEnd(animator: Animator) {
            if (!ended) {
                onAnimationEndOnce(animator)
                ended = true
            } else {
                // Ignore. onAnimationEnd was already called.
            }
        }

        open fun onAnimationEndOnce(animator: Animator) {

        }

        override fun onAnimationCancel(animator: Animator) {

        }

        override fun onAnimationRepeat(animator: Animator) {

        }
    }

    /**
     * This listener changes the layer type of targetView during onAnimationStart/onAnimationEnd.
     */
    class LayerTypeAnimationListener(private val targetView: View) : AnimationEndListener() {
        /**
         * The layer type is captured when the listener is built, so one built while a hardware
         * layer is already set will restore that hardware layer.
         */
        private val originalLayerType = targetView.layerType

        /**
         * This override does not call super, so ended is never reset here; after the first end,
         * later ends do not restore the layer type.
         */
        override fun onAnimationStart(animator: Animator) {
            targetView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }

        override fun onAnimationEndOnce(animator: Animator) {
            targetView.setLayerType(originalLayerType, null)
        }
    }
}
