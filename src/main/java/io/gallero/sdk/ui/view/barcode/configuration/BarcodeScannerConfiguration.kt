/*
 * Collects barcode scanner settings as key/value pairs in one mutable map, which travels as a
 * Parcelable. Each setter stores its argument under the key of the matching
 * BarcodeScannerConfigurationParams entry and overwrites any earlier value, so the last call for a
 * setting wins. A setting that was never set is simply absent from the map. Values must be
 * Serializable, which is why the format list arrives as an ArrayList and the rest as booleans,
 * ints, strings or the orientation mode.
 */
package io.gallero.sdk.ui.view.barcode.configuration

import android.os.Parcelable

import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.parcel.Parcelize

@Parcelize
class BarcodeScannerConfiguration(
    val barcodeCameraConfiguration: MutableMap<String, Serializable> = HashMap()
) : Parcelable {

    /**
     * Takes ArrayList rather than List because the map only accepts Serializable values. The list
     * is stored as given, not copied, so later changes to it show up in the map.
     */
    fun setBarcodeFormatsFilter(barcodeFormat: ArrayList<BarcodeFormat>) {
        barcodeCameraConfiguration[BarcodeScannerConfigurationParams.BARCODE_FORMATS_FILTER.key] = barcodeFormat
    }

    fun setFlashEnabled(flashEnabled: Boolean) {
        barcodeCameraConfiguration[BarcodeScannerConfigurationParams.FLASH_ENABLED.key] = flashEnabled
    }

    fun setOrientationLockMode(cameraOrientationMode: CameraOrientationMode) {
        barcodeCameraConfiguration[BarcodeScannerConfigurationParams.ORIENTATION_LOCK_MODE.key] = cameraOrientationMode
    }

    fun setSuccessBeepEnabled(successBeepEnabled: Boolean) {
        barcodeCameraConfiguration[BarcodeScannerConfigurationParams.SUCCESS_BEEP_ENABLED.key] = successBeepEnabled
    }

    /**
     * Colors are stored as plain Int values; nothing here checks their range or format.
     */
    fun setTopBarBackgroundColor(topBarBackgroundColor: Int) {
        barcodeCameraConfiguration[BarcodeScannerConfigurationParams.TOP_BAR_BACKGROUND_COLOR.key] = topBarBackgroundColor
    }

    fun setTopBarButtonsColor(topBarButtonsColor: Int) {
        barcodeCameraConfiguration[BarcodeScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key] = topBarButtonsColor
    }

    fun setCameraOverlayColor(cameraOverlayColor: Int) {
        barcodeCameraConfiguration[BarcodeScannerConfigurationParams.CAMERA_OVERLAY_COLOR.key] = cameraOverlayColor
    }

    /**
     * Finder sizes are stored unchecked, so zero or negative values reach the map as they are.
     */
    fun setFinderWidth(finderWidth: Int) {
        barcodeCameraConfiguration[BarcodeScannerConfigurationParams.FINDER_WIDTH.key] = finderWidth
    }

    fun setFinderHeight(finderHeight: Int) {
        barcodeCameraConfiguration[BarcodeScannerConfigurationParams.FINDER_HEIGHT.key] = finderHeight
    }

    fun setFinderLineWidth(finderLineWidth: Int) {
        barcodeCameraConfiguration[BarcodeScannerConfigurationParams.FINDER_LINE_WIDTH.key] = finderLineWidth
    }

    fun setFinderLineColor(finderLineColor: Int) {
        barcodeCameraConfiguration[BarcodeScannerConfigurationParams.FINDER_LINE_COLOR.key] = finderLineColor
    }

    fun setFinderTextHintColor(finderTextHintColor: Int) {
        barcodeCameraConfiguration[BarcodeScannerConfigurationParams.FINDER_TEXT_HINT_COLOR.key] = finderTextHintColor
    }

    fun setCancelButtonTitle(cancelButtonTitle: String) {
        barcodeCameraConfiguration[BarcodeScannerConfigurationParams.CANCEL_BUTTON_TITLE.key] = cancelButtonTitle
    }

    fun setFinderTextHint(finderTextHint: String) {
        barcodeCameraConfiguration[BarcodeScannerConfigurationParams.FINDER_TEXT_HINT.key] = finderTextHint
    }

    fun setEnableCameraExplanationText(enableCameraExplanationText: String) {
        barcodeCameraConfiguration[BarcodeScannerConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT.key] = enableCameraExplanationText
    }

    fun setEnableCameraButtonTitle(enableCameraButtonTitle: String) {
        barcodeCameraConfiguration[BarcodeScannerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE.key] = enableCameraButtonTitle
    }

}
