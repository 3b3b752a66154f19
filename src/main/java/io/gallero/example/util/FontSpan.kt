/*
 * Sets spanned text to the given font for both measuring and drawing, so the measured layout
 * matches the drawn glyphs.
 */
package io.gallero.example.util

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

open class FontSpan(private val font: Typeface) : MetricAffectingSpan() {

    override fun updateMeasureState(textPaint: TextPaint) {
        update(textPaint)
    }

    override fun updateDrawState(textPaint: TextPaint) {
        update(textPaint)
    }

    private fun update(textPaint: TextPaint) {
        // Keeps the paint's current bold or italic style on the new font; a paint with no typeface
        // uses style 0, Typeface.NORMAL.
        val style = textPaint.typeface?.style ?: 0
        textPaint.typeface = Typeface.create(font, style)
    }
}
