/*
 * Collects scanner camera and UI settings as a key-value map, with each setter storing one value
 * under the key of a WorkflowScannerConfigurationParams entry. Setters can be called in any order,
 * and a later call for the same key replaces the earlier value. Apart from clamping the image
 * scale, the values are stored without checks, so whatever reads the map must handle out-of-range
 * widths, radii or scores. The whole map is carried through a Parcel by the companion Parceler and
 * restored into a fresh instance.
 */
package io.gallero.sdk.ui.view.workflow.configuration

import android.os.Parcel
import android.os.Parcelable

import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.camera.configuration.WorkflowScannerConfigurationParams

import java.io.Serializable
import java.util.HashMap

import kotlin.math.max
import kotlin.math.min

import kotlinx.parcelize.Parceler
import kotlinx.android.parcel.Parcelize

import net.syvodor.snap.camera.CameraPreviewMode

/**
 * There are no constructor properties to generate parcel code from, so Parcelize relies on the
 * companion Parceler's write and create for the map's contents.
 */
@Parcelize
class WorkflowScannerConfiguration : Parcelable {
    // Parceled through the companion Parceler below, so the map is restored along with the object.
    val cameraConfiguration = HashMap<String, Serializable>()

    /**
     * write and create must stay symmetric: create reads exactly the one Serializable object that
     * write puts into the parcel.
     */
    companion object : Parceler<WorkflowScannerConfiguration> {
        override fun WorkflowScannerConfiguration.write(parcel: Parcel, flags: Int) {
            // Java serialization writes the HashMap with all its entries, so every stored value,
            // including enums and the size object, must itself be serializable. The map's value
            // type makes that a compile-time requirement for each setter.
            parcel.writeSerializable(cameraConfiguration)
        }

        // The safe cast returns null when the parcel holds null or some other type, and the result
        // is then an empty configuration rather than an exception. The cast cannot check the
        // entries' types, so a wrong value type only shows up when a reader casts it.
        @Suppress("UNCHECKED_CAST")
        override fun create(parcel: Parcel): WorkflowScannerConfiguration =
            WorkflowScannerConfiguration().apply {
                (parcel.readSerializable() as? HashMap<String, Serializable>)?.let { cameraConfiguration.putAll(it) }
            }
    }

    /**
     * The Boolean is boxed into a Serializable value, and readers must cast it back as Boolean.
     */
    fun setFlashEnabled(flashEnabled: Boolean) {
        cameraConfiguration[WorkflowScannerConfigurationParams.FLASH_ENABLED.key] = flashEnabled
    }

    /**
     * This stores a Float, while the angle and size scores below store Doubles. A reader that
     * casts this entry to Double fails at run time, so the stored type is part of the contract for
     * each key.
     */
    fun setAutoSnappingSensitivity(autoSnappingSensitivity: Float) {
        cameraConfiguration[WorkflowScannerConfigurationParams.AUTO_SNAPPING_SENSITIVITY.key] = autoSnappingSensitivity
    }

    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        cameraConfiguration[WorkflowScannerConfigurationParams.CAMERA_PREVIEW_MODE.key] = cameraPreviewMode
    }

    fun setOrientationLockMode(cameraOrientationMode: CameraOrientationMode) {
        cameraConfiguration[WorkflowScannerConfigurationParams.ORIENTATION_LOCK_MODE.key] = cameraOrientationMode
    }

    fun setIgnoreBadAspectRatio(ignoreBadAspectRatio: Boolean) {
        cameraConfiguration[WorkflowScannerConfigurationParams.IGNORE_BAD_ASPECT_RATIO.key] = ignoreBadAspectRatio
    }

    /**
     * Stored as a Double with no range check, so any value, including negatives, reaches the
     * reader unchanged.
     */
    fun setAcceptedAngleScore(acceptedAngleScore: Double) {
        cameraConfiguration[WorkflowScannerConfigurationParams.ACCEPTED_ANGLE_SCORE.key] = acceptedAngleScore
    }

    fun setAcceptedSizeScore(acceptedSizeScore: Double) {
        cameraConfiguration[WorkflowScannerConfigurationParams.ACCEPTED_SIZE_SCORE.key] = acceptedSizeScore
    }

    /**
     * The value is clamped into 0..1 before it is stored. For example, -0.5 becomes 0, 1.7 becomes
     * 1 and 0.4 stays 0.4. NaN passes through both max and min unchanged.
     */
    fun setImageScale(imageScale: Float) {
        cameraConfiguration[WorkflowScannerConfigurationParams.IMAGE_SCALE.key] =
            min(max(0F, imageScale), 1F)
    }

    /**
     * The parameters come height first, but Size is built with the width argument first. A call of
     * (2000, 1500) therefore stores Size(1500, 2000), and callers must keep to this argument
     * order.
     */
    fun setDocumentImageSizeLimit(documentImageHeightLimit: Int, documentImageWidthLimit: Int) {
        cameraConfiguration[WorkflowScannerConfigurationParams.DOCUMENT_IMAGE_SIZE_LIMIT.key] =
            PageStorageProcessor.Configuration.Size(documentImageWidthLimit, documentImageHeightLimit)
    }

    /**
     * Colors are taken as packed Int values and stored without conversion. This setter and the
     * other color setters below each write their own key, so setting one never changes another.
     */
    fun setFinderLineColor(finderLineColor: Int) {
        cameraConfiguration[WorkflowScannerConfigurationParams.FINDER_LINE_COLOR.key] = finderLineColor
    }

    fun setFinderBackgroundColor(finderBackgroundColor: Int) {
        cameraConfiguration[WorkflowScannerConfigurationParams.FINDER_BACKGROUND_COLOR.key] =
            finderBackgroundColor
    }

    fun setTitleTextColor(titleTextColor: Int) {
        cameraConfiguration[WorkflowScannerConfigurationParams.TITLE_TEXT_COLOR.key] = titleTextColor
    }

    fun setMessageTextColor(messageTextColor: Int) {
        cameraConfiguration[WorkflowScannerConfigurationParams.MESSAGE_TEXT_COLOR.key] = messageTextColor
    }

    fun setPolygonColor(polygonColor: Int) {
        cameraConfiguration[WorkflowScannerConfigurationParams.POLYGON_COLOR.key] = polygonColor
    }

    /**
     * The OK colors use keys separate from the plain polygon colors, so both variants can be set
     * independently.
     */
    fun setPolygonColorOK(polygonColorOK: Int) {
        cameraConfiguration[WorkflowScannerConfigurationParams.POLYGON_COLOR_OK.key] = polygonColorOK
    }

    /**
     * No lower bound is applied, so a zero or negative width is stored as given.
     */
    fun setPolygonLineWidth(polygonLineWidth: Int) {
        cameraConfiguration[WorkflowScannerConfigurationParams.POLYGON_LINE_WIDTH.key] = polygonLineWidth
    }

    fun setPolygonBackgroundColor(polygonBackgroundColor: Int) {
        cameraConfiguration[WorkflowScannerConfigurationParams.POLYGON_BACKGROUND_COLOR.key] =
            polygonBackgroundColor
    }

    fun setPolygonBackgroundColorOK(polygonBackgroundColorOK: Int) {
        cameraConfiguration[WorkflowScannerConfigurationParams.POLYGON_BACKGROUND_COLOR_OK.key] =
            polygonBackgroundColorOK
    }

    fun setShutterButtonAutoOuterColor(shutterButtonAutoOuterColor: Int) {
        cameraConfiguration[WorkflowScannerConfigurationParams.SHUTTER_BUTTON_AUTO_OUTER_COLOR.key] =
            shutterButtonAutoOuterColor
    }

    fun setShutterButtonAutoInnerColor(shutterButtonAutoInnerColor: Int) {
        cameraConfiguration[WorkflowScannerConfigurationParams.SHUTTER_BUTTON_AUTO_INNER_COLOR.key] =
            shutterButtonAutoInnerColor
    }

    fun setShutterButtonManualOuterColor(shutterButtonManualOuterColor: Int) {
        cameraConfiguration[WorkflowScannerConfigurationParams.SHUTTER_BUTTON_MANUAL_OUTER_COLOR.key] =
            shutterButtonManualOuterColor
    }

    fun setShutterButtonManualInnerColor(shutterButtonManualInnerColor: Int) {
        cameraConfiguration[WorkflowScannerConfigurationParams.SHUTTER_BUTTON_MANUAL_INNER_COLOR.key] =
            shutterButtonManualInnerColor
    }

    fun setUserGuidanceBackgroundColor(userGuidanceBackgroundColor: Int) {
        cameraConfiguration[WorkflowScannerConfigurationParams.USER_GUIDANCE_BACKGROUND_COLOR.key] =
            userGuidanceBackgroundColor
    }

    fun setUserGuidanceTextColor(userGuidanceTextColor: Int) {
        cameraConfiguration[WorkflowScannerConfigurationParams.USER_GUIDANCE_TEXT_COLOR.key] =
            userGuidanceTextColor
    }

    fun setTopBarBackgroundColor(topBarBackgroundColor: Int) {
        cameraConfiguration[WorkflowScannerConfigurationParams.TOP_BAR_BACKGROUND_COLOR.key] =
            topBarBackgroundColor
    }

    fun setTopBarButtonsActiveColor(topBarButtonsActiveColor: Int) {
        cameraConfiguration[WorkflowScannerConfigurationParams.TOP_BAR_BUTTONS_ACTIVE_COLOR.key] =
            topBarButtonsActiveColor
    }

    fun setTopBarButtonsInactiveColor(topBarButtonsInactiveColor: Int) {
        cameraConfiguration[WorkflowScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key] =
            topBarButtonsInactiveColor
    }

    fun setBottomBarBackgroundColor(bottomBarBackgroundColor: Int) {
        cameraConfiguration[WorkflowScannerConfigurationParams.BOTTOM_BAR_BACKGROUND_COLOR.key] =
            bottomBarBackgroundColor
    }

    fun setCameraBackgroundColor(cameraBackgroundColor: Int) {
        cameraConfiguration[WorkflowScannerConfigurationParams.CAMERA_BACKGROUND_COLOR.key] =
            cameraBackgroundColor
    }

    fun setHintBackgroundColor(hintBackgroundColor: Int) {
        cameraConfiguration[WorkflowScannerConfigurationParams.HINT_BACKGROUND_COLOR.key] =
            hintBackgroundColor
    }

    /**
     * As with the line width, the radius is stored without a range check.
     */
    fun setHintCornerRadius(hintCornerRadius: Int) {
        cameraConfiguration[WorkflowScannerConfigurationParams.HINT_CORNER_RADIUS.key] = hintCornerRadius
    }

    /**
     * Only a flag is stored here; hiding the button is up to the code that reads this key.
     */
    fun setFlashButtonHidden(flashButtonHidden: Boolean) {
        cameraConfiguration[WorkflowScannerConfigurationParams.FLASH_BUTTON_HIDDEN.key] = flashButtonHidden
    }

    /**
     * Text values are stored exactly as passed, with no trimming or localization lookup.
     */
    fun setCancelButtonTitle(cancelButtonTitle: String) {
        cameraConfiguration[WorkflowScannerConfigurationParams.CANCEL_BUTTON_TITLE.key] = cancelButtonTitle
    }

    /**
     * Localization of the hint information that will be shown on the screen
     * when the SDK detects document, and camera is still -> This is the state when scanning is happening.
     */
    fun setTextHintOK(textHintDontMove: String) {
        // The parameter is named for a don't-move hint, but the value is stored under the
        // TEXT_HINT_OK key.
        cameraConfiguration[WorkflowScannerConfigurationParams.TEXT_HINT_OK.key] = textHintDontMove
    }

    /**
     * When the page found in the image is too small, the SDK will show this information
     * so the user can understand what to do to scan the page correctly.
     */
    fun setTextHintTooSmall(textHintTooSmall: String) {
        cameraConfiguration[WorkflowScannerConfigurationParams.TEXT_HINT_TOO_SMALL.key] = textHintTooSmall
    }

    /**
     * When the page found in the image is not perfectly aligned inside the frame,
     * the SDK will show this information, so the user can understand what to do to scan the page correctly.
     */
    fun setTextHintBadAngles(textBadAngles: String) {
        // The parameter name drops the Hint prefix, but the key used is TEXT_HINT_BAD_ANGLES.
        cameraConfiguration[WorkflowScannerConfigurationParams.TEXT_HINT_BAD_ANGLES.key] = textBadAngles
    }

    /**
     * This property is used, when the aspect ratio of the image showed inside the frame
     * in not correct according to the aspect ratio that is covered by the frame.
     */
    fun setTextHintBadAspectRatio(textHintBadAspectRatio: String) {
        cameraConfiguration[WorkflowScannerConfigurationParams.TEXT_HINT_BAD_ASPECT_RATIO.key] =
            textHintBadAspectRatio
    }

    /**
     * The Boolean is boxed into the map like the other flags.
     */
    fun setSuccessBeepEnabled(successBeepEnabled: Boolean) {
        cameraConfiguration[WorkflowScannerConfigurationParams.SUCCESS_BEEP_ENABLED.key] = successBeepEnabled
    }

    /**
     * Only the flag is recorded here; any cleanup when scanning is cancelled is done by whatever
     * reads this key.
     */
    fun setCleanupOnCancel(cleanupOnCancel: Boolean) {
        cameraConfiguration[WorkflowScannerConfigurationParams.CLEANUP_ON_CANCEL.key] = cleanupOnCancel
    }

    /**
     * This hint text and the ones below follow the same pattern as the documented hints above:
     * each has one key, and the last call wins.
     */
    fun setTextHintOffCenter(textHintOffCenter: String) {
        cameraConfiguration[WorkflowScannerConfigurationParams.TEXT_HINT_OFF_CENTER.key] = textHintOffCenter
    }

    fun setTextHintNothingDetected(textHintNothingDetected: String) {
        cameraConfiguration[WorkflowScannerConfigurationParams.TEXT_HINT_NOTHING_DETECTED.key] =
            textHintNothingDetected
    }

    fun setTextHintTooNoisy(textHintTooNoisy: String) {
        cameraConfiguration[WorkflowScannerConfigurationParams.TEXT_HINT_TOO_NOISY.key] = textHintTooNoisy
    }

    fun setTextHintTooDark(textHintTooDark: String) {
        cameraConfiguration[WorkflowScannerConfigurationParams.TEXT_HINT_TOO_DARK.key] = textHintTooDark
    }

    /**
     * The explanation text and the button title below are stored under separate keys, so each can
     * be set without the other.
     */
    fun setEnableCameraExplanationText(enableCameraExplanationText: String) {
        cameraConfiguration[WorkflowScannerConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT.key] =
            enableCameraExplanationText
    }

    fun setEnableCameraButtonTitle(enableCameraButtonTitle: String) {
        cameraConfiguration[WorkflowScannerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE.key] =
            enableCameraButtonTitle
    }
}
