/*
 * Inflates a shutter layout that holds a manual button and an auto button, and switches between
 * them. Theme attributes set the manual image and the inner and outer colors at construction. The
 * auto button's two images get endless counter-rotating animators, which are created when the view
 * is attached. showAutoButton starts the animators and showManualButton cancels them, so both
 * calls need the view to have been attached first.
 */
package io.gallero.sdk.ui.camera

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import net.syvodor.snap.R

class ShutterButton constructor(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Both animators are assigned only in onAttachedToWindow, and reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var innerAnimator: ObjectAnimator
    private lateinit var outerAnimator: ObjectAnimator

    /**
     * The outer ring turns once every 3.6 s and the inner every 2.5 s, so the two rings keep
     * drifting relative to each other.
     */
    private val TAKE_PICTURE_OUTER_DURATION_MS = 3600L
    private val TAKE_PICTURE_INNER_DURATION_MS = 2500L

    init {
        LayoutInflater.from(context).inflate(R.layout.shutter_button, this, true)
        context.theme.obtainStyledAttributes(attrs, R.styleable.ShutterButton, 0, 0).apply {
            try {
                this.getDrawable(R.styleable.ShutterButton_shutterButtonManualImage)?.let {
                    setManualButtonDrawable(it)
                }
                // A color value of 0 stands for an unset attribute, so a fully transparent color
                // cannot be applied through XML here.
                this.getColor(R.styleable.ShutterButton_shutterButtonManualOuterColor, 0).takeIf { it != 0 }?.let {
                    setShutterButtonManualOuterColor(it)
                }
                this.getColor(R.styleable.ShutterButton_shutterButtonManualInnerColor, 0).takeIf { it != 0 }?.let {
                    setShutterButtonManualInnerColor(it)
                }
                this.getColor(R.styleable.ShutterButton_shutterButtonAutoOuterColor, 0).takeIf { it != 0 }?.let {
                    setShutterButtonAutoOuterColor(it)
                }
                this.getColor(R.styleable.ShutterButton_shutterButtonAutoInnerColor, 0).takeIf { it != 0 }?.let {
                    setShutterButtonAutoInnerColor(it)
                }
            } finally {
                // The TypedArray is recycled in finally so it is released even if a setter throws.
                recycle()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initTakePictureAnimations()
    }

    fun setShutterButtonAutoInnerColor(color: Int) {
        // The auto inner color tints both auto images, including the outer one; the outer color is
        // applied to the button background instead.
        findViewById<AppCompatImageView>(R.id.take_picture_auto_outer).setColorFilter(color)
        findViewById<AppCompatImageView>(R.id.take_picture_auto_inner).setColorFilter(color)
    }

    fun setShutterButtonAutoOuterColor(color: Int) {
        val autoBtn = findViewById<FrameLayout>(R.id.takePictureAutoBtn)
        // mutate() gives this view its own drawable state, so setting the color does not change
        // other views that share the same background resource.
        val drawable: GradientDrawable = (autoBtn.background as GradientDrawable).mutate() as GradientDrawable
        drawable.setColor(color)
    }

    fun setShutterButtonManualInnerColor(color: Int) {
        findViewById<AppCompatImageView>(R.id.take_picture_manual).setColorFilter(color)
    }

    fun setShutterButtonManualOuterColor(color: Int) {
        val manualBtn = findViewById<FrameLayout>(R.id.takePictureManualBtn)
        val drawable: GradientDrawable = (manualBtn.background as GradientDrawable).mutate() as GradientDrawable
        drawable.setColor(color)
    }

    fun setManualButtonDrawable(drawable: Drawable) {
        findViewById<AppCompatImageView>(R.id.take_picture_manual).setImageDrawable(drawable)
    }

    private fun initTakePictureAnimations() {
        // The inner image rotates from 0 to 360 degrees and the outer from 360 to 0, so they spin
        // in opposite directions; RESTART with a linear interpolator makes each loop continue
        // without a visible jump.
        innerAnimator = ObjectAnimator.ofFloat(findViewById<AppCompatImageView>(R.id.take_picture_auto_inner), "rotation", 0f, 360f).apply {
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            duration = TAKE_PICTURE_INNER_DURATION_MS
            interpolator = LinearInterpolator()
        }

        outerAnimator = ObjectAnimator.ofFloat(findViewById<AppCompatImageView>(R.id.take_picture_auto_outer), "rotation", 360f, 0f).apply {
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            duration = TAKE_PICTURE_OUTER_DURATION_MS
            interpolator = LinearInterpolator()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Running animations are cancelled on detach; a later reattach builds new animators.
        if (innerAnimator.isRunning) innerAnimator.cancel()
        if (outerAnimator.isRunning) outerAnimator.cancel()
    }

    private fun startAnimation() {
        innerAnimator.start()
        outerAnimator.start()
    }

    private fun stopAnimation() {
        innerAnimator.cancel()
        outerAnimator.cancel()
    }

    /**
     * Calling this before the view is attached throws, because stopAnimation reads the animators
     * before they are set.
     */
    fun showManualButton() {
        findViewById<FrameLayout>(R.id.takePictureManualBtn).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.takePictureAutoBtn).visibility = View.GONE
        stopAnimation()
    }

    fun showAutoButton() {
        findViewById<FrameLayout>(R.id.takePictureManualBtn).visibility = View.GONE
        findViewById<FrameLayout>(R.id.takePictureAutoBtn).visibility = View.VISIBLE
        startAnimation()
    }

}
