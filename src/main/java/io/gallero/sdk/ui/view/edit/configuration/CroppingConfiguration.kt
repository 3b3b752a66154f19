package io.gallero.sdk.ui.view.edit.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.ui.view.base.configuration.OrientationMode
import java.io.Serializable
import java.util.HashMap
import kotlinx.parcelize.Parceler
import kotlinx.android.parcel.Parcelize

/**
 * <H2>Sets several properties to customize the Polygon editing screen (Cropping).</H2>
 */
@Parcelize
@Suppress("EmptyFunctionBlock")
class CroppingConfiguration : Parcelable {
    /**
     * Keys are CroppingConfigurationParams.key strings. Values must be Serializable; Int, Boolean
     * and String values are boxed as such. A later setter call overwrites the earlier value for
     * the same key. A key that was never set is simply absent.
     */
    val editPolygonConfiguration: MutableMap<String, Serializable> = HashMap()

    fun setPage(page: Page) {
        // Page is stored as a Serializable value under the "page" key.
        editPolygonConfiguration.put(CroppingConfigurationParams.PAGE.key, page)
    }

    /**
     * Sets the orientation lock mode (device/content).
     */
    fun setOrientationLockMode(orientationMode: OrientationMode) {
        // OrientationMode is an enum, and enums are Serializable, so it can be stored directly.
        editPolygonConfiguration.put(CroppingConfigurationParams.ORIENTATION_LOCK_MODE.key, orientationMode)
    }

    /**
     * Sets the color of the polygon.
     */
    fun setPolygonColor(color: Int) {
        editPolygonConfiguration.put(CroppingConfigurationParams.POLYGON_COLOR.key, color)
    }

    /**
     * Sets the color of the polygon for example if the point is matching to the edge of the screen.
     */
    fun setPolygonColorMagnetic(color: Int) {
        editPolygonConfiguration.put(CroppingConfigurationParams.POLYGON_COLOR_MAGNETIC.key, color)
    }

    /**
     * Sets the line width of the polygon.
     */
    fun setPolygonLineWidth(color: Int) {
        // Despite the parameter name, the value stored here is the line width.
        editPolygonConfiguration.put(CroppingConfigurationParams.POLYGON_LINE_WIDTH.key, color)
    }

    /**
     * Sets the background color of the top bar.
     */
    fun setTopBarBackgroundColor(color: Int) {
        editPolygonConfiguration.put(CroppingConfigurationParams.TOP_BAR_BACKGROUND_COLOR.key, color)
    }

    /**
     * Sets the color of the buttons in the top bar.
     */
    fun setTopBarButtonsColor(color: Int) {
        editPolygonConfiguration.put(CroppingConfigurationParams.TOP_BAR_BUTTONS_COLOR.key, color)
    }

    /**
     * Sets the background color of the bottom bar.
     */
    fun setBottomBarBackgroundColor(color: Int) {
        editPolygonConfiguration.put(CroppingConfigurationParams.BOTTOM_BAR_BACKGROUND_COLOR.key, color)
    }

    /**
     * Sets the color of the buttons in the bottom bar.
     */
    fun setBottomBarButtonsColor(color: Int) {
        editPolygonConfiguration.put(CroppingConfigurationParams.BOTTOM_BAR_BUTTONS_COLOR.key, color)
    }

    /**
     * Sets the background color.
     */
    fun setBackgroundColor(color: Int) {
        editPolygonConfiguration.put(CroppingConfigurationParams.BACKGROUND_COLOR.key, color)
    }

    /**
     * Sets the title of the cancel button.
     */
    fun setCancelButtonTitle(text: String) {
        editPolygonConfiguration.put(CroppingConfigurationParams.CANCEL_BUTTON_TITLE.key, text)
    }

    /**
     * Sets the title of the rotate button.
     */
    fun setRotateButtonTitle(text: String) {
        editPolygonConfiguration.put(CroppingConfigurationParams.ROTATE_BUTTON_TITLE.key, text)
    }

    /**
     * Hides the rotate button.
     */
    fun setRotateButtonHidden(rotateButtonHidden: Boolean) {
        // When true, the rotate button is hidden.
        editPolygonConfiguration.put(CroppingConfigurationParams.ROTATE_BUTTON_HIDDEN.key, rotateButtonHidden)
    }

    /**
     * Sets the title of the reset button.
     */
    fun setResetButtonTitle(text: String) {
        editPolygonConfiguration.put(CroppingConfigurationParams.RESET_BUTTON_TITLE.key, text)
    }

    /**
     * Sets the title of the detect button.
     */
    fun setDetectButtonTitle(text: String) {
        editPolygonConfiguration.put(CroppingConfigurationParams.DETECT_BUTTON_TITLE.key, text)
    }

    /**
     * Hides the reset and detect button.
     */
    fun setDetectResetButtonHidden(detectResetButtonHidden: Boolean) {
        // One flag controls both the reset and the detect buttons; they cannot be hidden
        // separately.
        editPolygonConfiguration.put(CroppingConfigurationParams.DETECT_RESET_BUTTON_HIDDEN.key, detectResetButtonHidden)
    }

    /**
     * Sets the title of the done button.
     */
    fun setDoneButtonTitle(text: String) {
        editPolygonConfiguration.put(CroppingConfigurationParams.DONE_BUTTON_TITLE.key, text)
    }

    private companion object : Parceler<CroppingConfiguration> {
        // Written as a map of values, so the page goes in as a Parcelable: its polygon points are
        // not Serializable.
        override fun CroppingConfiguration.write(parcel: Parcel, flags: Int) {
            parcel.writeMap(editPolygonConfiguration)
        }

        override fun create(parcel: Parcel): CroppingConfiguration {
            val configuration = CroppingConfiguration()
            parcel.readMap(configuration.editPolygonConfiguration, CroppingConfiguration::class.java.classLoader)
            return configuration
        }
    }
}
