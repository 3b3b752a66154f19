package io.gallero.sdk.persistence

import android.graphics.PointF
import android.os.Parcelable
import io.gallero.sdk.process.ImageFilterType
import java.io.Serializable
import java.util.UUID
import kotlinx.android.parcel.Parcelize
import net.syvodor.snap.lib.detector.DetectionResult

/**
 * Page aggregates page data and page processing results.
 *
 * @param pageId unique id of the page
 * @param polygon detected document polygon
 * @param detectionStatus result of the document detection
 * @param filter image filter applied to the page
 * @param documentImageSizeLimit size limit of the document image
 */
@Parcelize
data class Page(
        val pageId: String = UUID.randomUUID().toString(),
        val polygon: List<PointF> = emptyList(),
        val detectionStatus: DetectionResult = DetectionResult.OK,
        val filter: ImageFilterType = ImageFilterType.NONE,
        val documentImageSizeLimit: Size = Size()) : Serializable, Parcelable {

    /**
     * Lets callers set a filter without passing a size limit; the limit is always the default
     * Size().
     */
    constructor(
            pageId: String = UUID.randomUUID().toString(),
            polygon: List<PointF> = emptyList(),
            detectionStatus: DetectionResult = DetectionResult.OK,
            filter: ImageFilterType) : this(pageId, polygon, detectionStatus, filter, Size())

    /**
     * Uses ImageFilterType.NONE and the default Size(), so the page has no filter and the default
     * size limit.
     */
    constructor(
            pageId: String = UUID.randomUUID().toString(),
            polygon: List<PointF> = emptyList(),
            detectionStatus: DetectionResult = DetectionResult.OK) : this(pageId, polygon, detectionStatus, ImageFilterType.NONE, Size())

    /**
     * @param width The desired width
     * @param height The desired height
     */
    data class Size(val width: Int = Int.MAX_VALUE, val height: Int = Int.MAX_VALUE) : Serializable

    /**
     * PointF is not Serializable, so Java serialization writes the page through SerializedPage,
     * which keeps each polygon point as an x, y pair.
     */
    private fun writeReplace(): Any = SerializedPage(pageId, polygon.map { floatArrayOf(it.x, it.y) }, detectionStatus, filter, documentImageSizeLimit)

    private class SerializedPage(
            val pageId: String,
            val polygon: List<FloatArray>,
            val detectionStatus: DetectionResult,
            val filter: ImageFilterType,
            val documentImageSizeLimit: Size) : Serializable {

        private fun readResolve(): Any = Page(pageId, polygon.map { PointF(it[0], it[1]) }, detectionStatus, filter, documentImageSizeLimit)
    }
}
