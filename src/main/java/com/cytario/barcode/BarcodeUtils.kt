/*
 * Turns camera and view geometry into values for barcode detection. getRotationCompensation
 * combines display rotation with the camera sensor orientation into a Firebase rotation constant.
 * mapRect scales a detected box from bitmap pixels to overlay pixels.
 */
@file:JvmName("BarcodeUtils")
@file:JvmMultifileClass

package com.cytario.barcode

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.view.Surface

import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata
import com.cytario.prontoforms.camera.GraphicOverlay

fun getRotationCompensation(context: Context, cameraId: Int): Int {
    // Get the device's current rotation relative to its "native" orientation.
    // Then look up the angle the image must be
    // rotated to compensate for the device's rotation.
    val deviceRotation = context.display?.rotation

    @Suppress("UnnecessaryVariable")
    val rotation = when (deviceRotation) {
        Surface.ROTATION_0 -> 90
        Surface.ROTATION_90 -> 0
        Surface.ROTATION_180 -> 270
        Surface.ROTATION_270 -> 180
        else -> 90
    }

    val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    val cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId.toString())
    // Throws if the camera reports no sensor orientation.
    val sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!
    // Example: ROTATION_0 (90) with a sensor at 90 gives (90 + 90 + 270) % 360 = 90, returning
    // ROTATION_90; ROTATION_90 (0) with sensor 90 gives 0.
    val compensation = (rotation + sensorOrientation + 270) % 360

    // Find rotation based on compensation
    return when (compensation) {
        90 -> FirebaseVisionImageMetadata.ROTATION_90
        180 -> FirebaseVisionImageMetadata.ROTATION_180
        270 -> FirebaseVisionImageMetadata.ROTATION_270
        else -> FirebaseVisionImageMetadata.ROTATION_0
    }
}

fun mapRect(origBitmap: Bitmap, graphicOverlay: GraphicOverlay, boundingBox: Rect?): Rect {
    // Scale the bounding box from bitmap to overlay coordinates
    val context = graphicOverlay.context
    val matrix = Matrix()
    val bitmapWidth = origBitmap.width
    val bitmapHeight = origBitmap.height
    val mw = graphicOverlay.width
    val mh = graphicOverlay.height
    // Example: a 480x640 bitmap on a 1080x1920 overlay gives ws 2.25 and hs 3.0; in portrait both
    // axes use 3.0, so a box edge at x 100 maps to x 300.
    var ws = mw.toFloat() / bitmapWidth
    val hs = mh.toFloat() / bitmapHeight
    if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
        ws = hs
    }
    // One factor scales both axes, keeping the box's aspect ratio.
    matrix.setScale(ws, ws)

    val rect = RectF(boundingBox)
    matrix.mapRect(rect)

    // Clean up
    matrix.reset()

    // Edges are truncated toward zero when converted back to integers.
    return Rect(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())
}
