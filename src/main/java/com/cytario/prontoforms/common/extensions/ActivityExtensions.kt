/*
 * Reads in-memory form settings from the launching Intent's extras and measures the window's
 * usable size, choosing the method by platform version. On API 30 and later, navigation bar and
 * cutout insets are subtracted from the window bounds; older versions take the default display
 * size.
 */
package com.cytario.prontoforms.common.extensions

import android.app.Activity
import android.graphics.Point
import android.os.Build
import android.util.Size
import android.view.WindowInsets

const val EXTRA_FORM_IN_MEMORY = "prontoforms.intent.extra.FORM_IN_MEMORY"
const val EXTRA_IN_MEMORY_FORM_TIMEOUT = "prontoforms.intent.extra.IN_MEMORY_FORM_TIMEOUT"

fun Activity.isInMemory(): Boolean = intent.getBooleanExtra(EXTRA_FORM_IN_MEMORY, false)

/**
 * Returns 0 when the extra is absent.
 */
fun Activity.getInMemoryTimeout(): Int = intent.getIntExtra(EXTRA_IN_MEMORY_FORM_TIMEOUT, 0)

fun Activity.getDisplaySize(): Size =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val metrics = windowManager.currentWindowMetrics
        // Exclude navigation bars and display cutouts from the usable size
        val insets = metrics.windowInsets
            .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() or
                    WindowInsets.Type.displayCutout())
        val insetsWidth = insets.right + insets.left
        val insetsHeight = insets.top + insets.bottom
        Size(
            metrics.bounds.width() - insetsWidth,
            metrics.bounds.height() - insetsHeight
        )
    } else {
        // The size stays 0 by 0 if no default display is returned.
        val size = Point()
        windowManager.defaultDisplay?.getSize(size)
        Size(size.x, size.y)
    }
