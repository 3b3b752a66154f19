/*
 * Names each cropping setting and the string key that CroppingConfiguration's setters use to store
 * its value in the editPolygonConfiguration map, so any code reading that map must look values up
 * by these exact, case-sensitive keys.
 */
package io.gallero.sdk.ui.view.edit.configuration

/**
 * Keys must stay distinct, since two entries sharing one string would make their setters overwrite
 * each other's value in the map.
 */
enum class CroppingConfigurationParams(val key: String) {

    PAGE("page"),
    POLYGON_COLOR("polygonColor"),
    POLYGON_COLOR_MAGNETIC("polygonColorMagnetic"),
    POLYGON_LINE_WIDTH("polygonLineWidth"),
    TOP_BAR_BACKGROUND_COLOR("topBarBackgroundColor"),
    TOP_BAR_BUTTONS_COLOR("topBarButtonsColor"),
    BOTTOM_BAR_BACKGROUND_COLOR("bottomBarBackgroundColor"),
    BOTTOM_BAR_BUTTONS_COLOR("bottomBarButtonsColor"),
    BACKGROUND_COLOR("backgroundColor"),
    CANCEL_BUTTON_TITLE("CancelButtonTitle"),
    ROTATE_BUTTON_TITLE("RotateButtonTitle"),
    RESET_BUTTON_TITLE("ResetButtonTitle"),
    DETECT_BUTTON_TITLE("DetectButtonTitle"),

    ROTATE_BUTTON_HIDDEN("rotateButtonHidden"),

    DETECT_RESET_BUTTON_HIDDEN("detectResetButtonHidden"),
    DONE_BUTTON_TITLE("DoneButtonTitle"),

    ORIENTATION_LOCK_MODE("orientationLockMode")
}
