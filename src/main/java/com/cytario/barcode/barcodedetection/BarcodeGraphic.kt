/*
 * Draws a scanning overlay that darkens the whole canvas, cuts a clear rounded window out of its
 * centre and strokes that window's outline. The paints and the corner radius are built once in
 * init from colour and dimension resources. The box is recomputed on every draw from the canvas
 * size. draw paints in a fixed order: scrim, then an erase pass, then the outline. Each later step
 * relies on the earlier ones already being on the canvas.
 */
package com.cytario.barcode.barcodedetection

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF

import androidx.core.content.ContextCompat

import com.cytario.barcode.R
import com.cytario.prontoforms.camera.TextGraphic

/**
 * Draws the barcode reticle over a darkened preview.
 */
class BarcodeGraphic(val context: Context, val rect: Rect = Rect(0, 0, 0, 0)) : TextGraphic() {
    private val boxPaint: Paint = Paint()
    private val scrimPaint: Paint
    private val eraserPaint: Paint
    /**
     * The same radius is used for both erase passes and the outline, so the cleared area and the
     * drawn border line up exactly.
     */
    private val boxCornerRadius: Float
    private val pathPaint: Paint

    /**
     * Resource lookups happen here once per instance rather than on every frame drawn.
     */
    init {
        val strokeWidth: Float

        boxPaint.color = ContextCompat.getColor(context, R.color.barcode_reticle_stroke)
        boxPaint.style = Paint.Style.STROKE
        strokeWidth = context.resources.getDimensionPixelOffset(R.dimen.barcode_reticle_stroke_width)
                .toFloat()
        boxPaint.strokeWidth = strokeWidth

        scrimPaint = Paint()
        scrimPaint.color = ContextCompat.getColor(context, R.color.barcode_reticle_background)

        eraserPaint = Paint()
        // The eraser shares the outline's stroke width, so its stroke pass clears exactly the band
        // the outline will later cover.
        eraserPaint.strokeWidth = boxPaint.strokeWidth
        // CLEAR makes every pixel this paint touches fully transparent, which punches a hole
        // through the scrim already drawn.
        eraserPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        boxCornerRadius = context.resources.getDimensionPixelOffset(R.dimen.barcode_reticle_corner_radius).toFloat()

        pathPaint = Paint()
        pathPaint.color = Color.WHITE
        pathPaint.style = Paint.Style.STROKE
        pathPaint.strokeWidth = boxPaint.strokeWidth
        pathPaint.pathEffect = CornerPathEffect(boxCornerRadius)
    }

    /**
     * This is the rect given to the constructor, an empty 0,0,0,0 rect by default; it is not the
     * reticle box computed in draw.
     */
    override fun getBoundingBox(): Rect? {
        return rect
    }

    /**
     * The graphic carries no text, so this is always null.
     */
    override fun getText(): String? {
        return null
    }

    /**
     * Draws the darkened scrim and the barcode reticle box on the supplied canvas.
     */
    override fun draw(canvas: Canvas) {
        // Size the reticle based on the canvas size.
        val reticleBox = getBarcodeReticleBox(canvas)

        // Draw the darkened background behind the reticle box.
        canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), scrimPaint)

        // Erase the dark background within the barcodeBox.
        eraserPaint.style = Paint.Style.FILL
        // The FILL pass clears the interior of the rounded box.
        canvas.drawRoundRect(reticleBox, boxCornerRadius, boxCornerRadius, eraserPaint)

        // Erase the dark background under the reticle box outline.
        eraserPaint.style = Paint.Style.STROKE
        // A stroke is centred on the path, so half its width lies outside the fill area; this pass
        // clears that outer half too. Without it, the scrim would show through the border.
        canvas.drawRoundRect(reticleBox, boxCornerRadius, boxCornerRadius, eraserPaint)

        // Draws the barcode box.
        canvas.drawRoundRect(reticleBox, boxCornerRadius, boxCornerRadius, boxPaint)

        // The parent's drawing runs last, on top of the scrim and the reticle.
        super.draw(canvas)
    }

    /**
     * Returns the bounding box of the barcode reticle.
     */
    private fun getBarcodeReticleBox(canvas: Canvas): RectF {
        val overlayWidth = canvas.width.toFloat()
        val overlayHeight = canvas.height.toFloat()
        val boxWidth = context.resources.getInteger(R.integer.barcode_reticle_width_scale_factor)
                .toFloat()
        val boxHeight = context.resources.getInteger(R.integer.barcode_reticle_height_scale_factor)
                .toFloat()
        // Each scale factor is a percentage of the canvas, centred on it. For example, with a
        // canvas of 1000x2000, a width factor of 80 and a height factor of 30, the box is 800
        // wide, from 100 to 900, and 600 tall, from 700 to 1300.
        val boxLeft = overlayWidth / 2 - boxWidth * overlayWidth / 100 / 2
        val boxTop = overlayHeight / 2 - boxHeight * overlayHeight / 100 / 2
        val boxRight = overlayWidth / 2 + boxWidth * overlayWidth / 100 / 2
        val boxBottom = overlayHeight / 2 + boxHeight * overlayHeight / 100 / 2
        return RectF(boxLeft, boxTop, boxRight, boxBottom)
    }
}
