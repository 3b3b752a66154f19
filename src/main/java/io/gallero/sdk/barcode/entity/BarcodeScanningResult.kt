/*
 * Holds the outcome of one barcode scan as a Parcelable value: decoded text, raw bytes with their
 * bit count, optional result points, format, timestamp and a native error code. The secondary
 * constructors fill in derived values, taking the bit count from the byte length and the timestamp
 * from the clock, and an error-only form builds an empty result. Only resultPoints can change
 * after construction, and addResultPoints appends to it.
 */
package io.gallero.sdk.barcode.entity

import android.os.Parcel
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Plain Int codes; the known values are NO_ERROR and ERROR_LICENSE_INVALID in the companion below.
 */
typealias NativeBarcodeError = Int;

/**
 * Encapsulates the result of barcode scanning.
 */
@Parcelize
class BarcodeScanningResult constructor(val text: String,
                                                      val rawBytes: ByteArray?,
                                                      val numBits: Int,
                                                      var resultPoints: Array<ResultPoint?>? = null,
                                                      val barcodeFormat: BarcodeFormat,
                                                      val timestamp: Long,
                                                      val errorCode: NativeBarcodeError = NO_ERROR) : Parcelable {

    companion object {
        /**
         * Error which incdicates correctly peformed scanning.
         */
        @JvmField
        var NO_ERROR = -1;

        /**
         * Error which indicates invalid SDK license.
         */
        @JvmField
        var ERROR_LICENSE_INVALID = 1
    }


    /**
     * numBits is derived as bytes times 8, so 3 raw bytes give 24 bits and null raw bytes give 0.
     */
    constructor(text: String,
                rawBytes: ByteArray?,
                resultPoints: Array<ResultPoint?>?,
                format: BarcodeFormat,
                timestamp: Long) : this(text, rawBytes, rawBytes?.size?.times(8) ?: 0, resultPoints, format, timestamp)

    /**
     * Error-only result: empty text, no bytes, 0 bits, no points, UNKNOWN format, stamped with the
     * current time.
     */
    constructor(errorCode: NativeBarcodeError) : this("", null, 0, null,
            BarcodeFormat.UNKNOWN, System.currentTimeMillis(), errorCode)

    /**
     * Delegates to the constructor above, so numBits is derived there as well.
     */
    constructor(text: String,
                rawBytes: ByteArray?,
                resultPoints: Array<ResultPoint?>?,
                format: BarcodeFormat) : this(text, rawBytes, resultPoints, format,
            System.currentTimeMillis())

    /**
     * With no existing points, newPoints is adopted as it is, even if null. A null or empty
     * newPoints leaves existing points untouched. Otherwise a new array holds old then new, so 2
     * old plus 3 new give 5 entries, with the new ones at indices 2 to 4.
     */
    fun addResultPoints(newPoints: Array<ResultPoint?>?) {
        // resultPoints is a mutable property, so it is read once into a local to allow the null
        // check and smart cast.
        val oldPoints = resultPoints
        if (oldPoints == null) {
            resultPoints = newPoints
        } else if (newPoints != null && newPoints.size > 0) {
            val allPoints = arrayOfNulls<ResultPoint>(oldPoints.size + newPoints.size)
            System.arraycopy(oldPoints, 0, allPoints, 0, oldPoints.size)
            System.arraycopy(newPoints, 0, allPoints, oldPoints.size, newPoints.size)
            resultPoints = allPoints
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
