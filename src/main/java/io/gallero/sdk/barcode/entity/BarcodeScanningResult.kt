package io.gallero.sdk.barcode.entity

import android.os.Parcel
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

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
     * The bit count is derived from the raw bytes at eight bits per byte, so 4 bytes give 32; with
     * no bytes it is 0.
     */
    constructor(text: String,
                rawBytes: ByteArray?,
                resultPoints: Array<ResultPoint?>?,
                format: BarcodeFormat,
                timestamp: Long) : this(text, rawBytes, rawBytes?.size?.times(8) ?: 0, resultPoints, format, timestamp)

    /**
     * Builds an error-only result with empty text, no bytes or points, an UNKNOWN format and the
     * current time as timestamp.
     */
    constructor(errorCode: NativeBarcodeError) : this("", null, 0, null,
            BarcodeFormat.UNKNOWN, System.currentTimeMillis(), errorCode)

    constructor(text: String,
                rawBytes: ByteArray?,
                resultPoints: Array<ResultPoint?>?,
                format: BarcodeFormat) : this(text, rawBytes, resultPoints, format,
            System.currentTimeMillis())

    /**
     * A null current array is replaced outright by the new one, which may also be null. Null or
     * empty new points leave an existing array untouched; otherwise the result keeps old points
     * first, then new ones.
     */
    fun addResultPoints(newPoints: Array<ResultPoint?>?) {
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

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeByteArray(rawBytes)
        parcel.writeInt(numBits)
        // Layout: a 1/0 flag for the array, then its size, then a 1/0 flag before each point so
        // null entries survive the round trip.
        if (resultPoints != null) {
            parcel.writeInt(1)
            parcel.writeInt(resultPoints!!.size)
            for (point in resultPoints!!) {
                if (point != null) {
                    parcel.writeInt(1)
                    point.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
        // The format is written by enum name, so renaming a BarcodeFormat constant changes what is
        // written here.
        parcel.writeString(barcodeFormat.name)
        parcel.writeLong(timestamp)
        parcel.writeInt(errorCode);
    }
}
