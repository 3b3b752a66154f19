/*
 * Converts dp to whole pixels using the system display density, rounding to nearest.
 */
package com.cytario.prontoforms.ui;

import android.content.res.Resources;

public final class PixelUtil {

    private PixelUtil() {
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
