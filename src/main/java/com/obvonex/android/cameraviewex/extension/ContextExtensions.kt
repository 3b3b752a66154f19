/*
 * Converts dp values to pixels using this context's display metrics; the Int version truncates the
 * float result.
 */
package com.obvonex.android.cameraviewex.extension

import android.content.Context
import android.util.TypedValue

@Suppress("NOTHING_TO_INLINE")
inline fun Context.convertDpToPixel(dp: Float): Int = convertDpToPixelF(dp).toInt()

fun Context.convertDpToPixelF(dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
