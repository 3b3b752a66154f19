/*
 * Predicate on Any? that yields true only for a CameraPresenter.CloseSnapping; null gives false.
 */
package io.gallero.sdk.ui.view.camera

import fj.F

internal object CloseSnappingFilter : F<Any?, Any?> {
    override fun f(value: Any?): Any {
        return isCloseSnapping(value)
    }

    fun isCloseSnapping(value: Any?): Boolean {
        return value is CameraPresenter.CloseSnapping
    }
}
