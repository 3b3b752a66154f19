package io.gallero.sdk.barcode.entity

import android.os.Parcel
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class ResultPoint(val x: Float, val y: Float) : Parcelable {


    companion object {
        /**
         * Orders an array of three ResultPoints in an order [A,B,C] such that AB is less than AC
         * and BC is less than AC, and the angle between BC and BA is less than 180 degrees.
         *
         * @param patterns array of three `ResultPoint` to order
         */
        @JvmStatic
        fun orderBestPatterns(patterns: Array<ResultPoint>) {

            // Find distances between pattern centers
            val zeroOneDistance = distance(patterns[0], patterns[1])
            // Each distance is measured between two of the three points; the longest one decides
            // which point is B.
            val oneTwoDistance = distance(patterns[1], patterns[2])
            val zeroTwoDistance = distance(patterns[0], patterns[2])

            var pointA: ResultPoint
            val pointB: ResultPoint
            var pointC: ResultPoint
            // Assume one closest to other two is B; A and C will just be guesses at first
            if (oneTwoDistance >= zeroOneDistance && oneTwoDistance >= zeroTwoDistance) {
                pointB = patterns[0]
                pointA = patterns[1]
                pointC = patterns[2]
            } else if (zeroTwoDistance >= oneTwoDistance && zeroTwoDistance >= zeroOneDistance) {
                pointB = patterns[1]
                pointA = patterns[0]
                pointC = patterns[2]
            } else {
                pointB = patterns[2]
                pointA = patterns[0]
                pointC = patterns[1]
            }

            // Use cross product to figure out whether A and C are correct or flipped.
            // This asks whether BC x BA has a positive z component, which is the arrangement
            // we want for A, B, C. If it's negative, then we've got it flipped around and
            // should swap A and C.
            if (crossProductZ(pointA, pointB, pointC) < 0.0f) {
                val temp = pointA
                pointA = pointC
                pointC = temp
            }

            // The input array is reordered in place; only its first three entries are read or
            // written.
            patterns[0] = pointA
            patterns[1] = pointB
            patterns[2] = pointC
        }

        /**
         * @param pattern1 first pattern
         * @param pattern2 second pattern
         * @return distance between two points
         */
        @JvmStatic
        fun distance(pattern1: ResultPoint, pattern2: ResultPoint): Float {
            return distance(pattern1.x, pattern1.y, pattern2.x, pattern2.y)
        }

        /**
         * @param aX x coordinate of the first point
         * @param aY y coordinate of the first point
         * @param bX x coordinate of the second point
         * @param bY y coordinate of the second point
         * @return distance between two points
         */
        @JvmStatic
        fun distance(aX: Float, aY: Float, bX: Float, bY: Float): Float {
            val xDiff = aX - bX
            val yDiff = aY - bY
            // The sum is squared in Float before widening, so very large coordinates can reach
            // infinity before the square root.
            return Math.sqrt((xDiff * xDiff + yDiff * yDiff).toDouble()).toFloat()
        }


        /**
         * @param a first point
         * @param b second point
         * @param c third point
         * @return the z component of the cross product of the vectors BC and BA
         */
        @JvmStatic
        private fun crossProductZ(a: ResultPoint, b: ResultPoint, c: ResultPoint): Float {

            val bX = b.x.toFloat()
            val bY = b.y.toFloat()
            // This is the z part of BC x BA: positive when A lies counter-clockwise from C around
            // B.
            return (c.x - bX) * (a.y - bY) - (c.y - bY) * (a.x - bX)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
