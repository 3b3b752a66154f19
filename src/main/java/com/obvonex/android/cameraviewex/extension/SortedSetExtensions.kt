/*
 * Picks a preview size bounded by the view's long and short sides. It takes the first size, in set
 * order, covering the whole view, otherwise the last remaining one, or Size.invalid when none fit.
 */
package com.obvonex.android.cameraviewex.extension

import com.obvonex.android.cameraviewex.Size

import java.util.SortedSet

fun SortedSet<Size>.chooseOptimalPreviewSize(viewWidth: Int, viewHeight: Int): Size {
    val (maxWidth, maxHeight) = if (viewHeight > viewWidth) viewHeight to viewWidth
    else viewWidth to viewHeight

    val sizes = asSequence().filter { it.width <= maxWidth && it.height <= maxHeight }

    return sizes.firstOrNull { it.width >= viewWidth && it.height >= viewHeight }
            ?: sizes.lastOrNull { it.width < viewWidth || it.height < viewHeight }
            ?: sizes.lastOrNull() ?: Size.invalid
}
