/*
 * The two screen orientations, portrait and landscape, as enum values.
 */
package io.gallero.sdk.ui.view.base.configuration

enum class OrientationMode {
    PORTRAIT,
    LANDSCAPE
}
