/*
 * Decodes barcodes from NV21 camera preview bytes with the Google Play Services Vision barcode
 * detector and turns the first usable hit into a BarcodeScanningResult. Both decode paths use one
 * shared detector, which is rebuilt whenever the format filter changes. The three methods that
 * touch it synchronize on the instance, so a rebuild never overlaps a detection. Each decode
 * checks the scan switch, then the license from SapManager, then whether the detector is
 * operational, and only then wraps the bytes in a Frame. Format codes are translated both ways
 * between the SDK's BarcodeFormat enum and the Vision integer constants.
 */
package io.gallero.sdk.barcode

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.Rect
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import io.gallero.sap.SapManager
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.barcode.entity.ResultPoint
import java.nio.ByteBuffer
import java.nio.MappedByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import net.syvodor.snap.init.SapManagerHolder

/**
 * Google Vision Barcode detector recognizes most of the conventional Barcode formats.
 */
internal class GoogleVisionBarcodeDetector @Inject constructor(private val context: Context) : GalleroBarcodeDetector {

    /**
     * Read on every decode. It is atomic so enableBarcodeScan can flip it from any thread without
     * taking the instance lock.
     */
    private val barcodeScanEnabled = AtomicBoolean(true)

    /**
     * Nullable and reassigned by setBarcodeFormatsFilter. A builder with no formats set places no
     * format restriction on detection.
     */
    private var detector: BarcodeDetector? = BarcodeDetector.Builder(context).build()

    /**
     * Fetched once at construction from the global holder. Both decode methods throw when it
     * reports the license as inactive.
     */
    private val sapManager: SapManager = SapManagerHolder.getInstance()

    override fun enableBarcodeScan(barcodeScanEnabled: Boolean) {
        this.barcodeScanEnabled.set(barcodeScanEnabled)
    }

    /**
     * Releases the current detector before building its replacement. An empty list gives an
     * unrestricted detector. Otherwise each format maps to its Vision bit and the bits are OR-ed
     * into one mask, so QR_CODE plus EAN_13 gives Barcode.QR_CODE or Barcode.EAN_13.
     */
    @Synchronized
    override fun setBarcodeFormatsFilter(barcodeFormats: List<BarcodeFormat>) {
        if (barcodeFormats.isEmpty()) {
            detector!!.release()
            detector = BarcodeDetector.Builder(context).build()
        } else {
            detector!!.release()
            val gvFormats = barcodeFormats.map { getGVFormat(it) }
            detector = BarcodeDetector.Builder(context)
                    .setBarcodeFormats(gvFormats.fold(0) {sum, element -> sum or element})
                    .build()
        }
    }

    /**
     * Decodes the whole frame and returns the first barcode the detector reports. It returns null
     * when scanning is switched off, when the detector is missing or not operational, or when
     * nothing is found. It throws RuntimeException when the license is inactive.
     */
    @Synchronized
    override fun decodeWithState(data: ByteArray, width: Int, height: Int, frameOrientation: Int): BarcodeScanningResult? {
        // compareAndSet(false, false) succeeds exactly when the flag is false and leaves it
        // unchanged, so it acts as a plain read.
        return if (barcodeScanEnabled.compareAndSet(false, false)) null else {
                if(!sapManager.isLicenseActive()) {
                    throw RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.")
                }
                if(detector == null || !detector!!.isOperational) return null

                    // wrap shares the caller's array without copying it, so data must stay
                    // unchanged until detect returns.
                    val byteBuffer: ByteBuffer = MappedByteBuffer.wrap(data)

                    val frame = Frame.Builder().apply {
                        setImageData(byteBuffer, width, height, ImageFormat.NV21)
                    }.build()

                    val barcodes = detector!!.detect(frame)

                    if(barcodes.size() > 0) {
                        // Only index 0 is taken, and any other barcodes in the frame are ignored.
                        val code = barcodes.valueAt(0)

                        val barcodeValue = code.rawValue

                        // These raw bytes are the UTF-8 encoding of the decoded string, not bytes
                        // read from the symbol itself.
                        val barcodeRawBytes = barcodeValue.toByteArray(charset = Charsets.UTF_8)
                        val barcodeRect = code.cornerPoints.getCornerPoints()

                        val barcodeFormat = code.format.getAppFormat()

                        BarcodeScanningResult(
                                barcodeValue,
                                barcodeRawBytes,
                                barcodeRect,
                                barcodeFormat
                        )
                    }else {
                        null
                    }
            }
    }

    /**
     * Works like the whole-frame decode, but returns the first detected barcode whose bounding box
     * lies fully inside finderRect. The finder rectangle is first mapped into the unrotated
     * frame's coordinates.
     */
    @Synchronized
    override fun decodeWithState(data: ByteArray, width: Int, height: Int, frameOrientation: Int, finderRect: Rect): BarcodeScanningResult? {
        return if (barcodeScanEnabled.compareAndSet(false, false)) null else {
                if(!sapManager.isLicenseActive()) {
                    throw RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.")
                }
                if(detector == null || !detector!!.isOperational) return null
                // Orientations other than 0 and 180, such as 90 or 270, mean the frame's axes are
                // swapped relative to finderRect.
                val isRotated = frameOrientation != 0 && frameOrientation != 180

                    // translate finder rect
                    val limitX = if (isRotated) height else width
                    // For rotated frames the finder's top becomes left, and its right edge is
                    // flipped against limitX. With width 640, height 480, orientation 90 and
                    // finder (100, 50, 300, 250), the result is left 50, top 480-300=180, right
                    // 50+200=250 and bottom 180+200=380.
                    val localFinderRect = Rect(
                            /*left*/   if (isRotated) finderRect.top else finderRect.left,
                            /*top*/    if (isRotated) limitX - finderRect.right else finderRect.top,
                            /*right*/  if (isRotated) finderRect.top + finderRect.height() else finderRect.left + finderRect.width(),
                            /*bottom*/ if (isRotated) limitX - finderRect.right + finderRect.width() else finderRect.top + finderRect.height()
                    )

                    val byteBuffer: ByteBuffer = MappedByteBuffer.wrap(data)

                    val frame = Frame.Builder().apply {
                        setImageData(byteBuffer, width, height, ImageFormat.NV21)
                    }.build()

                    val barcodes = detector!!.detect(frame)
                   for(i in 0 until barcodes.size()) {
                        val code = barcodes.valueAt(i)

                            // contains requires the whole bounding box to be inside the finder, so
                            // a code lying partly outside is skipped.
                            if(localFinderRect.contains(code.boundingBox)) {

                                val barcodeValue = code.rawValue

                                val barcodeRawBytes = barcodeValue.toByteArray(charset = Charsets.UTF_8)
                                val barcodeRect = code.cornerPoints.getCornerPoints()

                                val barcodeFormat = code.format.getAppFormat()

                                return  BarcodeScanningResult(
                                        barcodeValue,
                                        barcodeRawBytes,
                                        barcodeRect,
                                        barcodeFormat
                                )
                            }
                    }
                   // Reached when no barcode lies inside the finder, including when none was
                   // detected at all.
                   return null
            }
    }

    /**
     * Copies each corner, in order, into a ResultPoint with float coordinates.
     */
    private fun Array<Point>.getCornerPoints() =
        mutableListOf<ResultPoint?>().apply {
            for (point in this@getCornerPoints) {
                add(ResultPoint(point.x.toFloat(), point.y.toFloat()))
            }
        }.toTypedArray()

    /**
     * Any Vision format code not listed here maps to UNKNOWN.
     */
    private fun Int.getAppFormat() =
            when (this) {
                Barcode.AZTEC -> BarcodeFormat.AZTEC
                Barcode.CODABAR -> BarcodeFormat.CODABAR
                Barcode.CODE_39 -> BarcodeFormat.CODE_39
                Barcode.CODE_93 -> BarcodeFormat.CODE_93
                Barcode.CODE_128 -> BarcodeFormat.CODE_128
                Barcode.DATA_MATRIX -> BarcodeFormat.DATA_MATRIX
                Barcode.EAN_13 -> BarcodeFormat.EAN_13
                Barcode.EAN_8 -> BarcodeFormat.EAN_8
                Barcode.ITF -> BarcodeFormat.ITF
                Barcode.PDF417 -> BarcodeFormat.PDF_417
                Barcode.QR_CODE -> BarcodeFormat.QR_CODE
                Barcode.UPC_A -> BarcodeFormat.UPC_A
                Barcode.UPC_E -> BarcodeFormat.UPC_E
                else -> BarcodeFormat.UNKNOWN
            }

    /**
     * The inverse of getAppFormat. UNKNOWN and any other unmatched value give 0, which adds no bit
     * to the filter mask.
     */
    private fun getGVFormat(barcodeFormat: BarcodeFormat): Int {
        return when (barcodeFormat) {
            BarcodeFormat.AZTEC -> Barcode.AZTEC
            BarcodeFormat.CODABAR -> Barcode.CODABAR
            BarcodeFormat.CODE_39 -> Barcode.CODE_39
            BarcodeFormat.CODE_93 -> Barcode.CODE_93
            BarcodeFormat.CODE_128 -> Barcode.CODE_128
            BarcodeFormat.DATA_MATRIX -> Barcode.DATA_MATRIX
            BarcodeFormat.EAN_13 -> Barcode.EAN_13
            BarcodeFormat.EAN_8 -> Barcode.EAN_8
            BarcodeFormat.ITF -> Barcode.ITF
            BarcodeFormat.PDF_417 -> Barcode.PDF417
            BarcodeFormat.QR_CODE -> Barcode.QR_CODE
            BarcodeFormat.UPC_A -> Barcode.UPC_A
            BarcodeFormat.UPC_E -> Barcode.UPC_E
            else -> 0
        }
    }
}
