/*
 * Names camera image formats, each carrying its dot-prefixed file extension.
 */
package io.gallero.sdk.persistence

enum class CameraImageFormat(val formatExtension: String) {
    JPG(".jpg"),
    PNG(".png");
}
