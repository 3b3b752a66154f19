/*
 * Declares one no-argument callback per image filter; the implementer decides what each selection
 * does, and the interface holds no filter state.
 */
package io.gallero.example

/**
 * Interface for the change filter listener.
 */
interface FiltersListener {
    fun noneFilter()

    fun colorFilter()

    fun grayscaleFilter()

    fun binarizedFilter()

    fun colorDocumentFilter()

    fun pureBinarizedFilter()

    fun deepBinarizationFilter()

    fun lowLightBinarizationFilter()

    fun blackAndWhiteFilter()

    fun edgeHighlightFilter()

    fun otsuBinarizationFilter()

    fun cleanBackgroundFilter()
}
