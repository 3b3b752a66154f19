package io.gallero.sdk.ui.utils

import android.content.Context

/**
 * Get resource id from the current theme.
 */
fun Context.getResourceId(resId: Int): Int {
    // The attribute array holds one id, so the single value sits at index 0.
    val typedValue = obtainStyledAttributes(intArrayOf(resId))

    return try {
        // Returns 0 when the theme does not define the attribute.
        typedValue.getResourceId(0, 0)
    } finally {
        typedValue.recycle()
    }
}
