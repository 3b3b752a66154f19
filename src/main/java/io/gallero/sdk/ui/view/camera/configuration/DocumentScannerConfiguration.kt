package io.gallero.sdk.ui.view.camera.configuration

import android.os.Parcel
import android.os.Parcelable

import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

import java.io.Serializable

import kotlin.math.max
import kotlin.math.min

import kotlinx.android.parcel.Parcelize
import kotlinx.parcelize.Parceler

import net.syvodor.snap.camera.CameraPreviewMode

/**
 * Configuration for Document Scanner
 */
@Parcelize
class DocumentScannerConfiguration : Parcelable {

    /**
     * Read-only view over the same map the setters write to, not a copy. A reference taken earlier
     * shows later changes. It holds only keys whose setter has been called, so an absent key means
     * the value was never set.
     */
    val cameraConfiguration: Map<String, Serializable> get() = mutableCameraConfiguration

    /**
     * Keyed by DocumentScannerConfigurationParams.key. Values must be Serializable, so every type
     * a setter stores has to implement it, including CameraPreviewMode, CameraOrientationMode and
     * PageStorageProcessor.Configuration.Size. Each setter overwrites the entry for its key, so
     * the last call wins.
     */
    private val mutableCameraConfiguration: MutableMap<String, Serializable> = mutableMapOf()

    /**
     * Enables auto-snapping when document is detected.
     */
    fun setAutoSnappingEnabled(autoSnappingEnabled: Boolean) {
        // Stored as given. No setter here checks or combines values, so auto-snapping can be
        // enabled while its button is hidden.
        mutableCameraConfiguration[DocumentScannerConfigurationParams.AUTO_SNAPPING_ENABLED.key] = autoSnappingEnabled
    }

    /**
     * Sets status of flash.
     */
    fun setFlashEnabled(flashEnabled: Boolean) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.FLASH_ENABLED.key] = flashEnabled
    }

    /**
     * Enables multi-page support.
     */
    fun setMultiPageEnabled(multiPageEnabled: Boolean) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.MULTI_PAGE_ENABLED.key] = multiPageEnabled
    }

    /**
     * Sets the sensitivity of auto-snapping.
     */
    fun setAutoSnappingSensitivity(autoSnappingSensitivity: Float) {
        // Unlike imageScale, sensitivity is stored without clamping, so out-of-range values reach
        // readers unchanged.
        mutableCameraConfiguration[DocumentScannerConfigurationParams.AUTO_SNAPPING_SENSITIVITY.key] =
            autoSnappingSensitivity
    }

    /**
     * Defines the values for the way how the camera preview is scaled and displayed.
     * FIT_IN - The aspect ratio is kept and the snapping size approximates the camera preview size.
     * FILL_IN - The available space will be used and the snapping size matches the size of the displayed camera preview.
     */
    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.CAMERA_PREVIEW_MODE.key] = cameraPreviewMode
    }

    /**
     * Locks orientation according to its parameter value.
     */
    fun setOrientationLockMode(cameraOrientationMode: CameraOrientationMode) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.ORIENTATION_LOCK_MODE.key] = cameraOrientationMode
    }

    /**
     * Sets the Document Scanner to ignore the bad aspect ratio error.
     */
    fun setIgnoreBadAspectRatio(ignoreBadAspectRatio: Boolean) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.IGNORE_BAD_ASPECT_RATIO.key] = ignoreBadAspectRatio
    }

    /**
     * The accepted angle score. It can be increased to make the angle detection more robust.
     */
    fun setAcceptedAngleScore(acceptedAngleScore: Double) {
        // Stored as a Double without any range check. The accepted size score below is handled the
        // same way.
        mutableCameraConfiguration[DocumentScannerConfigurationParams.ACCEPTED_ANGLE_SCORE.key] = acceptedAngleScore
    }

    /**
     * The accepted size score. It can be decreased to increase the range of accepted sizes.
     */
    fun setAcceptedSizeScore(acceptedSizeScore: Double) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.ACCEPTED_SIZE_SCORE.key] = acceptedSizeScore
    }

    /**
     * Scales document image. imageScale is clamped to the range [0..1]
     */
    fun setImageScale(imageScale: Float) {
        // Clamped before storing: 1.5 becomes 1.0, -0.2 becomes 0.0 and 0.4 stays 0.4. NaN is not
        // clamped, because kotlin.math.max and min return NaN when either argument is NaN.
        mutableCameraConfiguration[DocumentScannerConfigurationParams.IMAGE_SCALE.key] =
            min(max(0.0f, imageScale), 1.0f)
    }

    /**
     * The desired document image size limit.
     */
    fun setDocumentImageSizeLimit(documentImageHeightLimit: Int, documentImageWidthLimit: Int) {
        // Parameters arrive height first, but the Size is built with the width limit first.
        // Changing either order changes which limit applies to which side. Values are not checked,
        // so zero or negative limits are stored as given.
        mutableCameraConfiguration[DocumentScannerConfigurationParams.DOCUMENT_IMAGE_SIZE_LIMIT.key] =
            PageStorageProcessor.Configuration.Size(documentImageWidthLimit, documentImageHeightLimit)
    }

    /**
     * The default polygon color to be indicated within the scanning UI.
     */
    fun setPolygonColor(polygonColor: Int) {
        // Colors are plain Ints stored unchecked, as with every other color setter in this class.
        mutableCameraConfiguration[DocumentScannerConfigurationParams.POLYGON_COLOR.key] = polygonColor
    }

    /**
     * The polygon color to be shown if the polygon is OK (e.g. high quality) within the scanning UI.
     */
    fun setPolygonColorOK(polygonColorOK: Int) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.POLYGON_COLOR_OK.key] = polygonColorOK
    }

    /**
     * The width of the polygon lines within the scanning UI.
     */
    fun setPolygonLineWidth(polygonLineWidth: Int) {
        // Width is stored unchecked, so zero or negative values are kept.
        mutableCameraConfiguration[DocumentScannerConfigurationParams.POLYGON_LINE_WIDTH.key] = polygonLineWidth
    }

    /**
     * The color of the area outside the polygon within the scanning UI
     */
    fun setPolygonBackgroundColor(polygonBackgroundColor: Int) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.POLYGON_BACKGROUND_COLOR.key] =
            polygonBackgroundColor
    }

    /**
     * The background color of the area outside the polygon to be shown if the polygon is in OK state within the scanning UI.
     */
    fun setPolygonBackgroundColorOK(polygonBackgroundColorOK: Int) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.POLYGON_BACKGROUND_COLOR_OK.key] =
            polygonBackgroundColorOK
    }

    /**
     * The outer color of the shutter button if in auto mode.
     */
    fun setShutterButtonAutoOuterColor(shutterButtonAutoOuterColor: Int) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.SHUTTER_BUTTON_AUTO_OUTER_COLOR.key] =
            shutterButtonAutoOuterColor
    }

    /**
     * The inner color of the shutter button if in auto mode.
     */
    fun setShutterButtonAutoInnerColor(shutterButtonAutoInnerColor: Int) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.SHUTTER_BUTTON_AUTO_INNER_COLOR.key] =
            shutterButtonAutoInnerColor
    }

    /**
     * The outer color of the shutter button if in manual mode.
     */
    fun setShutterButtonManualOuterColor(shutterButtonManualOuterColor: Int) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.SHUTTER_BUTTON_MANUAL_OUTER_COLOR.key] =
            shutterButtonManualOuterColor
    }

    /**
     * The inner color of the shutter button if in manual mode.
     */
    fun setShutterButtonManualInnerColor(shutterButtonManualInnerColor: Int) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.SHUTTER_BUTTON_MANUAL_INNER_COLOR.key] =
            shutterButtonManualInnerColor
    }

    /**
     * The background color of the user guidance hint within the scanning UI.
     */
    fun setUserGuidanceBackgroundColor(userGuidanceBackgroundColor: Int) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.USER_GUIDANCE_BACKGROUND_COLOR.key] =
            userGuidanceBackgroundColor
    }

    /**
     * The text color of the user guidance hint within the scanning UI.
     */
    fun setUserGuidanceTextColor(userGuidanceTextColor: Int) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.USER_GUIDANCE_TEXT_COLOR.key] =
            userGuidanceTextColor
    }

    /**
     * The color of the top bar within the scanning UI
     */
    fun setTopBarBackgroundColor(topBarBackgroundColor: Int) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.TOP_BAR_BACKGROUND_COLOR.key] =
            topBarBackgroundColor
    }

    /**
     * Defines the color of the active top bar buttons within the scanning UI
     */
    fun setTopBarButtonsActiveColor(topBarButtonsActiveColor: Int) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.TOP_BAR_BUTTONS_ACTIVE_COLOR.key] =
            topBarButtonsActiveColor
    }

    /**
     * The color of the top bar buttons if they are inactive within the scanning UI.
     */
    fun setTopBarButtonsInactiveColor(topBarButtonsInactiveColor: Int) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key] =
            topBarButtonsInactiveColor
    }

    /**
     * The background color of the bottom bar within the scanning UI
     */
    fun setBottomBarBackgroundColor(bottomBarBackgroundColor: Int) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.BOTTOM_BAR_BACKGROUND_COLOR.key] =
            bottomBarBackgroundColor
    }

    /**
     * The color of the buttons within the bottom bar within the scanning UI.
     */
    fun setBottomBarButtonsColor(bottomBarButtonsColor: Int) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.BOTTOM_BAR_BUTTONS_COLOR.key] =
            bottomBarButtonsColor
    }

    /**
     * The background color of the camera view.
     */
    fun setCameraBackgroundColor(cameraBackgroundColor: Int) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.CAMERA_BACKGROUND_COLOR.key] =
            cameraBackgroundColor
    }

    /**
     * Multipage button will be hidden.
     */
    fun setMultiPageButtonHidden(multiPageButtonHidden: Boolean) {
        // Hiding a button stores only this flag. The matching enabled value, such as
        // MULTI_PAGE_ENABLED, is a separate entry and is not changed.
        mutableCameraConfiguration[DocumentScannerConfigurationParams.MULTI_PAGE_BUTTON_HIDDEN.key] =
            multiPageButtonHidden
    }

    /**
     * Flash button will be hidden.
     */
    fun setFlashButtonHidden(flashButtonHidden: Boolean) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.FLASH_BUTTON_HIDDEN.key] = flashButtonHidden
    }

    /**
     * Auto-snapping button will be hidden.
     */
    fun setAutoSnappingButtonHidden(autoSnappingButtonHidden: Boolean) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.AUTO_SNAPPING_BUTTON_HIDDEN.key] =
            autoSnappingButtonHidden
    }

    /**
     * Shutter button will be hidden.
     */
    fun setShutterButtonHidden(shutterButtonHidden: Boolean) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.SHUTTER_BUTTON_HIDDEN.key] = shutterButtonHidden
    }

    /**
     * The title of the cancel button.
     */
    fun setCancelButtonTitle(cancelButtonTitle: String) {
        // Titles and hints are stored verbatim, including empty strings. An unset one has no entry
        // in the map.
        mutableCameraConfiguration[DocumentScannerConfigurationParams.CANCEL_BUTTON_TITLE.key] = cancelButtonTitle
    }

    /**
     * The title of the page counter button.
     */
    fun setPageCounterButtonTitle(pageCounterButtonTitle: String) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.PAGE_COUNTER_BUTTON_TITLE.key] =
            pageCounterButtonTitle
    }

    /**
     * The text message displayed to the user when the document has a valid size and is not moving.
     */
    fun setTextHintOK(textHintDontMove: String) {
        // Stored under TEXT_HINT_OK, whose key is "TextHintOk". The parameter name does not select
        // the key.
        mutableCameraConfiguration[DocumentScannerConfigurationParams.TEXT_HINT_OK.key] = textHintDontMove
    }

    /**
     * The text message displayed to the user when the document is too small.
     */
    fun setTextHintTooSmall(textHintTooSmall: String) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.TEXT_HINT_TOO_SMALL.key] = textHintTooSmall
    }

    /**
     * The text message displayed to the user when the camera is not position correctly (document corner angle is bad)
     * relative to the document.
     */
    fun setTextHintBadAngles(textBadAngles: String) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.TEXT_HINT_BAD_ANGLES.key] = textBadAngles
    }

    /**
     * The text message displayed to the user when the document aspect ratio is invalid.
     */
    fun setTextHintBadAspectRatio(textHintBadAspectRatio: String) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.TEXT_HINT_BAD_ASPECT_RATIO.key] =
            textHintBadAspectRatio
    }

    /**
     * The text message displayed to the user when no document is detected.
     */
    fun setTextHintNothingDetected(textHintNothingDetected: String) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.TEXT_HINT_NOTHING_DETECTED.key] =
            textHintNothingDetected
    }

    /**
     * The text message displayed to the user when the image quality is too low (noisy).
     */
    fun setTextHintTooNoisy(textHintTooNoisy: String) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.TEXT_HINT_TOO_NOISY.key] = textHintTooNoisy
    }

    /**
     * The text message displayed to the user when the image is too dark.
     */
    fun setTextHintTooDark(textHintTooDark: String) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.TEXT_HINT_TOO_DARK.key] = textHintTooDark
    }

    /**
     * The title of the multipage button.
     */
    fun setMultiPageButtonTitle(multiPageButtonTitle: String) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.MULTI_PAGE_BUTTON_TITLE.key] =
            multiPageButtonTitle
    }

    /**
     * The title of the Flash button.
     */
    fun setFlashButtonTitle(flashButtonTitle: String) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.FLASH_BUTTON_TITLE.key] = flashButtonTitle
    }

    /**
     * The title of the auto-snapping button.
     */
    fun setAutoSnappingButtonTitle(autoSnappingButtonTitle: String) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.AUTO_SNAPPING_BUTTON_TITLE.key] =
            autoSnappingButtonTitle
    }

    /**
     * The text explanation displayed to the user, which explains how to give the app access to the camera.
     */
    fun setEnableCameraExplanationText(enableCameraExplanationText: String) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT.key] =
            enableCameraExplanationText
    }

    /**
     * The button title which should guide the user to the Settings where he can enable camera.
     */
    fun setEnableCameraButtonTitle(enableCameraButtonTitle: String) {
        mutableCameraConfiguration[DocumentScannerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE.key] =
            enableCameraButtonTitle
    }

    private companion object : Parceler<DocumentScannerConfiguration> {
        // The settings map is not a constructor property, so it is written and read here.
        override fun DocumentScannerConfiguration.write(parcel: Parcel, flags: Int) {
            parcel.writeMap(mutableCameraConfiguration)
        }

        override fun create(parcel: Parcel): DocumentScannerConfiguration {
            val configuration = DocumentScannerConfiguration()
            parcel.readMap(configuration.mutableCameraConfiguration, DocumentScannerConfiguration::class.java.classLoader)
            return configuration
        }
    }
}
