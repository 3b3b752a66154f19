// Stand-in for the scanner SDK UI's missing camera orientation lock setting.
package io.gallero.sdk.ui.view.base.configuration

enum class CameraOrientationMode {
    PORTRAIT,
    LANDSCAPE
}
