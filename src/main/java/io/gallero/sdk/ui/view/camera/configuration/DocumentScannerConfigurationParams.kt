/*
 * Names each Document Scanner setting and gives the string key under which
 * DocumentScannerConfiguration's setters store its value in the cameraConfiguration map. Every
 * setter writes to `entry.key`, so the map's keys come only from these strings. Calling a setter
 * again replaces the earlier value instead of adding a second entry.
 */
package io.gallero.sdk.ui.view.camera.configuration

/**
 * Key strings must differ from one another, because two entries with the same string would make
 * their setters overwrite each other's value in the shared map.
 */
enum class DocumentScannerConfigurationParams(val key: String) {

    AUTO_SNAPPING_ENABLED("autoSnappingEnabled"),

    FLASH_ENABLED("flashEnabled"),

    MULTI_PAGE_ENABLED("multiPageEnabled"),

    AUTO_SNAPPING_SENSITIVITY("autoSnappingSensitivity"),

    CAMERA_PREVIEW_MODE("cameraPreviewMode"),

    ORIENTATION_LOCK_MODE("orientationLockMode"),

    IGNORE_BAD_ASPECT_RATIO("ignoreBadAspectRatio"),

    ACCEPTED_ANGLE_SCORE("acceptedAngleScore"),

    ACCEPTED_SIZE_SCORE("acceptedSizeScore"),

    /**
     * The value stored here is a Float that setImageScale has already clamped, so 1.5f is kept as
     * 1.0f and -0.2f as 0.0f.
     */
    IMAGE_SCALE("imageScale"),

    /**
     * The value is a PageStorageProcessor.Configuration.Size built width first, even though
     * setDocumentImageSizeLimit takes height as its first argument.
     */
    DOCUMENT_IMAGE_SIZE_LIMIT("documentImageSizeLimit"),

    POLYGON_COLOR("polygonColor"),

    POLYGON_COLOR_OK("polygonColorOK"),

    POLYGON_LINE_WIDTH("polygonLineWidth"),

    POLYGON_BACKGROUND_COLOR("polygonBackgroundColor"),

    POLYGON_BACKGROUND_COLOR_OK("polygonBackgroundColorOK"),

    SHUTTER_BUTTON_AUTO_OUTER_COLOR("shutterButtonAutoOuterColor"),

    SHUTTER_BUTTON_AUTO_INNER_COLOR("shutterButtonAutoInnerColor"),

    SHUTTER_BUTTON_MANUAL_OUTER_COLOR("shutterButtonManualOuterColor"),

    SHUTTER_BUTTON_MANUAL_INNER_COLOR("shutterButtonManualInnerColor"),

    USER_GUIDANCE_BACKGROUND_COLOR("userGuidanceBackgroundColor"),

    USER_GUIDANCE_TEXT_COLOR("userGuidanceTextColor"),

    TOP_BAR_BACKGROUND_COLOR("topBarBackgroundColor"),

    TOP_BAR_BUTTONS_ACTIVE_COLOR("topBarButtonsActiveColor"),

    TOP_BAR_BUTTONS_INACTIVE_COLOR("topBarButtonsInactiveColor"),

    BOTTOM_BAR_BACKGROUND_COLOR("bottomBarBackgroundColor"),

    BOTTOM_BAR_BUTTONS_COLOR("bottomBarButtonsColor"),

    CAMERA_BACKGROUND_COLOR("cameraBackgroundColor"),

    /**
     * From here on, most keys start with a capital letter, while all earlier ones start lowercase.
     * Map lookups compare the exact string, so the key must match the casing shown.
     */
    MULTI_PAGE_BUTTON_HIDDEN("MultiPageButtonHidden"),

    FLASH_BUTTON_HIDDEN("FlashButtonHidden"),

    AUTO_SNAPPING_BUTTON_HIDDEN("AutoSnappingButtonHidden"),

    SHUTTER_BUTTON_HIDDEN("shutterButtonHidden"),

    CANCEL_BUTTON_TITLE("CancelButtonTitle"),

    PAGE_COUNTER_BUTTON_TITLE("PageCounterButtonTitle"),

    TEXT_HINT_OK("TextHintOk"),

    TEXT_HINT_TOO_SMALL("TextHintTooSmall"),

    TEXT_HINT_BAD_ANGLES("textHintBadAngles"),

    TEXT_HINT_BAD_ASPECT_RATIO("TextHintBadAspectRatio"),

    TEXT_HINT_NOTHING_DETECTED("TextHintNothingDetected"),

    TEXT_HINT_TOO_NOISY("TextHintTooNoisy"),

    TEXT_HINT_TOO_DARK("TextHintTooDark"),

    MULTI_PAGE_BUTTON_TITLE("MultiPageButtonTitle"),

    FLASH_BUTTON_TITLE("FlashButtonTitle"),

    AUTO_SNAPPING_BUTTON_TITLE("AutoSnappingButtonTitle"),

    ENABLE_CAMERA_EXPLANATION_TEXT("EnableCameraExplanationText"),

    ENABLE_CAMERA_BUTTON_TITLE("EnableCameraButtonTitle");
}
