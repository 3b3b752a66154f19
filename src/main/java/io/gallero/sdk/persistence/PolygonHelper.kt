package io.gallero.sdk.persistence

import android.graphics.PointF

import java.util.Collections

import kotlin.math.PI
import kotlin.math.sin

class PolygonHelper {
    companion object {

        /**
         * Approximate the polygon to calculate the document aspect ratio using polygon corner points, polygon side
         * points and image orientation.
         * @param polygon polygon with corners
         * @param frameWidth width of image which been used to calculate polygon corners coordinates
         * @param frameHeight height of image which been used to calculate polygon corners coordinates
         * @param frameOrientation orientation of the image
         * @return aspect ratio
         */
        @JvmStatic
        fun approximatePolygonAspectRatio(
            polygon: List<PointF>,
            frameWidth: Int,
            frameHeight: Int,
            frameOrientation: Int
        ): Float {
            // Corners are normalized to 0..1 and scaled by the frame size. Corners 0 to 1 give the
            // width and 1 to 2 give the height, so the list needs at least three points in that
            // order.
            val width = (polygon[1].x - polygon[0].x) * frameWidth
            val height = (polygon[2].y - polygon[1].y) * frameHeight
            // Take into account frame orientation
            return if (frameOrientation % 180 == 0) width / height else height / width
        }

        /**
         * Return full polygon
         * @return polygon
         */
        @JvmStatic
        fun getFulPolygon(): ArrayList<PointF> {
            // Corner order is clockwise from the top left: (0,0), (1,0), (1,1), (0,1).
            val polygon = arrayListOf<PointF>()
            polygon.add(PointF(0f, 0f))
            polygon.add(PointF(1f, 0f))
            polygon.add(PointF(1f, 1f))
            polygon.add(PointF(0f, 1f))
            return polygon
        }

        /**
         * Rotates polygon by given angle
         * @param polygon polygon with corners
         * @param rotation angle in degrees, each 90 degrees shift the corners by one position.
         * @return rotated polygon
         */
        @JvmStatic
        fun rotatePolygon(polygon: List<PointF>, rotation: Float = 0f): List<PointF> {
            val rotatedPolygon = mutableListOf<PointF>()
            // NOTE: Angle is in degrees
            val angleRadians: Float = (PI * rotation / 180).toFloat()
            polygon.forEach {polygonPoint ->
                val rx0 = 0.5f
                val ry0 = 0.5f
                // Rotates each point about the centre (0.5, 0.5) of the normalized frame. At 90
                // degrees, (0,0) maps to (1,0).
                val nx: Float = rx0 + (polygonPoint.x - rx0) * Math.cos(angleRadians.toDouble()).toFloat() +
                        (ry0 - polygonPoint.y) * sin(angleRadians.toDouble()).toFloat()

                val ny: Float = ry0 + (polygonPoint.x - rx0) * Math.sin(angleRadians.toDouble()).toFloat() +
                        (polygonPoint.y - ry0) * Math.cos(angleRadians.toDouble()).toFloat()
                rotatedPolygon.add(PointF(nx, ny))
            }
            // When it makes N turns, the list of corners will be shifted by N points.
            val rotationSteps: Int = (rotation / 90).toInt()
            // The integer division truncates, so 45 degrees rotates the points without shifting
            // them. Negative angles shift the list the other way.
            Collections.rotate(rotatedPolygon, rotationSteps)
            return rotatedPolygon
        }
    }
}
