package io.gallero.sdk.persistence

import kotlin.math.max
import kotlin.math.min

/**
 * Settings for the image file persistence
 */
class PageStorageSettings private constructor (
    /**
     * The image compression quality.
     * [0..100], 0 - lowest quality, 100 - highest quality
     * @see .setImageQuality
     */
    var imageQuality: Int = 80,

    /**
     * The image file format.
     * @see .setImageFormat
     * @see CameraImageFormat
     */
    var imageFormat: CameraImageFormat = CameraImageFormat.JPG,

    /**
     * The flag, signalizing if image file extension ".png" or ".jpg" is used in path and URI for image files.
     * Could be needed, if the persisted documents are transferred to other platforms.
     *
     * @see .setAddImageFileFormatExtension
     */
    var addImageFileFormatExtension: Boolean = true,

    /**
     * Bitmap preview max width/height.
     * @see .setPreviewTargetMax
     */
    val previewTargetMax: Int = 600
) {

    /**
     * Builds the object `PageStorageSettings`
     */
    private constructor(builder: Builder) : this(
        imageQuality = builder.imageQuality,
        imageFormat = builder.imageFormat,
        addImageFileFormatExtension = builder.addImageFileFormatExtension,
        previewTargetMax = builder.previewTargetMax
    )

    /**
     * Builder class for the object `PageStorageSettings`.
     */
    class Builder {
        // These defaults match the primary constructor's defaults, so a Builder with no setters
        // produces the same settings as the default constructor.
        internal var imageQuality = 80
        internal var imageFormat: CameraImageFormat = CameraImageFormat.JPG
        internal var addImageFileFormatExtension: Boolean = true
        internal var previewTargetMax = 600

        /**
         * @param imageQuality the image compression quality, locates in [0..100]
         * @return same builder for convenience
         */
        fun imageQuality(imageQuality: Int): Builder {
            // Out-of-range values are clamped rather than rejected: -5 becomes 0 and 150 becomes
            // 100. The public var on the built object has no such clamp.
            this.imageQuality = min(max(0, imageQuality), 100)
            return this
        }

        /**
         * @param imageFormat the image file format
         * @return same builder for convenience
         */
        fun imageFormat(imageFormat: CameraImageFormat): Builder {
            this.imageFormat = imageFormat
            return this
        }

        /**
         * @param addImageFileFormatExtension the boolean flag, to enable/disable the image file's format extension
         * @return same builder for convenience
         */
        fun addImageFileFormatExtension(addImageFileFormatExtension: Boolean): Builder {
            this.addImageFileFormatExtension = addImageFileFormatExtension
            return this
        }

        /**
         * @param previewTargetMax the Bitmap preview max width/height
         * @return same builder for convenience
         */
        fun previewTargetMax(previewTargetMax: Int): Builder {
            // Unlike imageQuality, this value is stored unchecked, so zero or negative sizes pass
            // through to the built settings.
            this.previewTargetMax = previewTargetMax
            return this
        }

        /**
         * @return newly created PageStorageSettings
         */
        fun build(): PageStorageSettings {
            // Copies the builder's current values, so later builder calls do not change an already
            // built object.
            return PageStorageSettings(this)
        }
    }
}
