/*
 * Decodes barcodes from camera frames held in a YUV byte buffer using ZXing, and turns ZXing
 * results into the SDK's own result and format types. setBarcodeFormatsFilter chooses which ZXing
 * Reader sits in the shared reader field. Both decodeWithState overloads use that reader under the
 * same object lock, so a filter change cannot replace it in the middle of a decode. A decode call
 * first checks the scan switch and the license, then rotates the frame, builds a luminance source
 * over the whole frame or a finder rectangle, binarizes it, decodes it, and maps text, raw bytes,
 * corner points and format. Not-found, format and checksum failures yield null instead of an
 * exception.
 */
package io.gallero.sdk.barcode

import android.content.Context
import android.graphics.Rect

import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.Reader
import com.google.zxing.Result
import com.google.zxing.ResultPoint
import com.google.zxing.aztec.AztecReader
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.datamatrix.DataMatrixReader
import com.google.zxing.maxicode.MaxiCodeReader
import com.google.zxing.oned.CodaBarReader
import com.google.zxing.oned.Code128Reader
import com.google.zxing.oned.Code39Reader
import com.google.zxing.oned.Code93Reader
import com.google.zxing.oned.EAN13Reader
import com.google.zxing.oned.EAN8Reader
import com.google.zxing.oned.ITFReader
import com.google.zxing.oned.MultiFormatUPCEANReader
import com.google.zxing.oned.UPCAReader
import com.google.zxing.oned.UPCEReader
import com.google.zxing.oned.rss.RSS14Reader
import com.google.zxing.oned.rss.expanded.RSSExpandedReader
import com.google.zxing.pdf417.PDF417Reader
import com.google.zxing.qrcode.QRCodeReader

import io.gallero.sap.SapManager
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeScanningResult

import java.util.concurrent.atomic.AtomicBoolean

import javax.inject.Inject

import net.syvodor.snap.init.SapManagerHolder
import net.syvodor.snap.util.YUVUtil
import net.syvodor.snap.util.log.Logger
import net.syvodor.snap.util.log.LoggerProvider

class ZXingBarcodeDetector @Inject constructor(context: Context) : GalleroBarcodeDetector {

    private val logger: Logger = LoggerProvider.getLogger()

    /**
     * Scan switch read by both decode overloads; atomic so that enableBarcodeScan, which does not
     * take the object lock, can flip it without waiting for a decode in progress.
     */
    private val barcodeScanEnabled = AtomicBoolean(true)

    /**
     * Reader used by every decode, replaced only by setBarcodeFormatsFilter or reinitReader while
     * the object lock is held; it starts as an unhinted MultiFormatReader.
     */
    private var reader: Reader = MultiFormatReader()

    /**
     * Fetched once at construction; its license state is checked on every decode call.
     */
    private val sapManager: SapManager = SapManagerHolder.getInstance()

    override fun enableBarcodeScan(barcodeScanEnabled: Boolean) {
        this.barcodeScanEnabled.set(barcodeScanEnabled)
    }

    @Synchronized
    override fun setBarcodeFormatsFilter(barcodeFormats: List<BarcodeFormat>) {
        // An empty filter means no restriction, so the reader becomes a fresh MultiFormatReader
        // with no hints.
        if (barcodeFormats.isEmpty()) {
            reader = MultiFormatReader()
        } else if (barcodeFormats.size == 1) {
            // A single format gets a dedicated ZXing reader from reinitReader instead of a hinted
            // MultiFormatReader.
            reinitReader(barcodeFormats[0])
        } else {
            val hints = HashMap<DecodeHintType, Any?>()
            val decodeFormats = ArrayList<com.google.zxing.BarcodeFormat>()
            // Formats that getFormat cannot map, such as ALL_FORMATS or UNKNOWN, are dropped; e.g.
            // [QR_CODE, UNKNOWN, EAN_13] yields POSSIBLE_FORMATS [QR_CODE, EAN_13].
            barcodeFormats.forEach { barcodeFormat ->
                val f = getFormat(barcodeFormat)
                if (f != null) decodeFormats += f
            }
            hints[DecodeHintType.POSSIBLE_FORMATS] = decodeFormats

            val multiFormatReader = MultiFormatReader()
            // The hints live inside the reader and survive later frames only because the decode
            // methods call decodeWithState on a MultiFormatReader; ZXing's plain
            // decode(BinaryBitmap) clears them.
            multiFormatReader.setHints(hints)
            reader = multiFormatReader
        }
    }

    /**
     * Maps an SDK format to its ZXing counterpart and returns null for any value that has none.
     */
    private fun getFormat(barcodeFormat: BarcodeFormat): com.google.zxing.BarcodeFormat? {
        return when (barcodeFormat) {

            BarcodeFormat.AZTEC -> com.google.zxing.BarcodeFormat.AZTEC
            BarcodeFormat.CODABAR -> com.google.zxing.BarcodeFormat.CODABAR
            BarcodeFormat.CODE_39 -> com.google.zxing.BarcodeFormat.CODE_39
            BarcodeFormat.CODE_93 -> com.google.zxing.BarcodeFormat.CODE_93
            BarcodeFormat.CODE_128 -> com.google.zxing.BarcodeFormat.CODE_128
            BarcodeFormat.DATA_MATRIX -> com.google.zxing.BarcodeFormat.DATA_MATRIX
            BarcodeFormat.EAN_8 -> com.google.zxing.BarcodeFormat.EAN_8
            BarcodeFormat.EAN_13 -> com.google.zxing.BarcodeFormat.EAN_13
            BarcodeFormat.ITF -> com.google.zxing.BarcodeFormat.ITF
            BarcodeFormat.MAXICODE -> com.google.zxing.BarcodeFormat.MAXICODE
            BarcodeFormat.PDF_417 -> com.google.zxing.BarcodeFormat.PDF_417
            BarcodeFormat.QR_CODE -> com.google.zxing.BarcodeFormat.QR_CODE
            BarcodeFormat.RSS_14 -> com.google.zxing.BarcodeFormat.RSS_14
            BarcodeFormat.RSS_EXPANDED -> com.google.zxing.BarcodeFormat.RSS_EXPANDED
            BarcodeFormat.UPC_A -> com.google.zxing.BarcodeFormat.UPC_A
            BarcodeFormat.UPC_E -> com.google.zxing.BarcodeFormat.UPC_E
            BarcodeFormat.UPC_EAN_EXTENSION -> com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION
            else -> null
        }
    }

    @Synchronized
    override fun decodeWithState(
            data: ByteArray, width: Int, height: Int, frameOrientation: Int
    ): BarcodeScanningResult? {
        // compareAndSet(false, false) succeeds only when the flag is already false and leaves it
        // unchanged, so it acts as a read: with scanning disabled the method returns null before
        // the license check.
        if (barcodeScanEnabled.compareAndSet(false, false)) return null

        // Runs before the try block, so an inactive license throws without reaching the finally
        // reset.
        if (!sapManager.isLicenseActive) {
            throw RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.")
        }

        try {
            // For 90 or 270 the rotated buffer is treated below as height wide and width high;
            // e.g. a 640x480 frame at orientation 90 becomes a 480x640 luminance source.
            val supportedOrientationData = YUVUtil.rotateYUV21Image(
                    frameOrientation, data, width, height
            )
            val source = if (frameOrientation % 180 == 0) {
                // The crop covers the whole frame, so the full image is searched;
                // reverseHorizontal false keeps the image unmirrored.
                PlanarYUVLuminanceSource(
                        supportedOrientationData, width, height,
                        0, 0, width, height, false
                )
            } else {
                PlanarYUVLuminanceSource(
                        supportedOrientationData, height, width,
                        0, 0, height, width, false
                )
            }
            // HybridBinarizer turns luminance into black and white using local thresholds before
            // the reader sees the image.
            val binaryBitmap = BinaryBitmap(HybridBinarizer(source))

            val result: Result
            // A MultiFormatReader goes through decodeWithState so the POSSIBLE_FORMATS hints set
            // in setBarcodeFormatsFilter are kept; single-format readers store no hints and use
            // plain decode.
            if (reader is MultiFormatReader) {
                result = (reader as MultiFormatReader).decodeWithState(binaryBitmap)
            } else {
                result = reader.decode(binaryBitmap)
            }

            val text: String = result.text
            val rawBytes: ByteArray? = result.rawBytes
            // Corner points keep ZXing's order and count.
            val resultPoints = getCornerPoints(result.resultPoints)
            val galleroFormat = getAppFormat(result.barcodeFormat)
            return BarcodeScanningResult(text, rawBytes, resultPoints, galleroFormat)
        } catch (ex: com.google.zxing.NotFoundException) {
            /* barcode not found */
            return null
        } catch (ex: com.google.zxing.FormatException) {
            /* barcode could not be decoded */
            return null
        } catch (ex: com.google.zxing.ChecksumException) {
            // Checksum failures are logged at debug level, while not-found and format failures
            // return null silently.
            logger.d("ZXingBarcodeDetector", ex.message)
            return null
        } finally {
            // Runs after every return and caught exception inside the try block, clearing the
            // reader's state so the next frame starts fresh.
            reader.reset()
        }
    }


    /**
     * Same flow as the full-frame overload, but decoding is limited to finderRect.
     */
    @Synchronized
    override fun decodeWithState(
            data: ByteArray, width: Int, height: Int, frameOrientation: Int, finderRect: Rect
    ): BarcodeScanningResult? {
        if (barcodeScanEnabled.compareAndSet(false, false)) return null

        if (!sapManager.isLicenseActive) {
            throw RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.")
        }

        try {
            val supportedOrientationData = YUVUtil.rotateYUV21Image(
                    frameOrientation, data, width, height
            )
            val source = if (frameOrientation % 180 == 0) {
                // finderRect is read in the coordinates of the rotated image: for a 640x480 frame
                // at orientation 90 the rect must fit inside 480x640. ZXing's source constructor
                // rejects a rect that does not fit with an IllegalArgumentException, which none of
                // the catches below handle.
                PlanarYUVLuminanceSource(
                        supportedOrientationData, width, height,
                        finderRect.left, finderRect.top, finderRect.width(), finderRect.height(), false
                )
            } else {
                PlanarYUVLuminanceSource(
                        supportedOrientationData, height, width,
                        finderRect.left, finderRect.top, finderRect.width(), finderRect.height(), false
                )
            }
            val binaryBitmap = BinaryBitmap(HybridBinarizer(source))

            val result: Result
            if (reader is MultiFormatReader) {
                result = (reader as MultiFormatReader).decodeWithState(binaryBitmap)
            } else {
                result = reader.decode(binaryBitmap)
            }

            val text: String = result.text
            val rawBytes: ByteArray? = result.rawBytes
            val resultPoints = getCornerPoints(result.resultPoints)
            val galleroFormat = getAppFormat(result.barcodeFormat)
            return BarcodeScanningResult(text, rawBytes, resultPoints, galleroFormat)
        } catch (ex: com.google.zxing.NotFoundException) {
            /* barcode not found */
            return null
        } catch (ex: com.google.zxing.FormatException) {
            /* barcode could not be decoded */
            return null
        } catch (ex: com.google.zxing.ChecksumException) {
            logger.d("ZXingBarcodeDetector", "ChecksumException: barcode detected and decoded, but its checksum feature failed.")
            return null
        } finally {
            reader.reset()
        }
    }

    /**
     * Converts ZXing points to SDK points one by one and keeps null entries in place, so the
     * output array has the same length and order as the input.
     */
    private fun getCornerPoints(cornerPoints: Array<ResultPoint?>): Array<io.gallero.sdk.barcode.entity.ResultPoint?> {
        val resultPoints = ArrayList<io.gallero.sdk.barcode.entity.ResultPoint?>()
        cornerPoints.forEach { point ->
            if (point == null) {
                resultPoints += null
            } else {
                resultPoints += io.gallero.sdk.barcode.entity.ResultPoint(point.x, point.y)
            }
        }
        return resultPoints.toTypedArray()
    }

    /**
     * Reverse of getFormat; a null format, or one with no SDK counterpart, becomes UNKNOWN instead
     * of failing.
     */
    private fun getAppFormat(zxingBarcodeFormat: com.google.zxing.BarcodeFormat?): BarcodeFormat {
        if (zxingBarcodeFormat == null) {
            return BarcodeFormat.UNKNOWN
        }

        return when (zxingBarcodeFormat) {
            com.google.zxing.BarcodeFormat.AZTEC -> BarcodeFormat.AZTEC
            com.google.zxing.BarcodeFormat.CODABAR -> BarcodeFormat.CODABAR
            com.google.zxing.BarcodeFormat.CODE_39 -> BarcodeFormat.CODE_39
            com.google.zxing.BarcodeFormat.CODE_93 -> BarcodeFormat.CODE_93
            com.google.zxing.BarcodeFormat.CODE_128 -> BarcodeFormat.CODE_128
            com.google.zxing.BarcodeFormat.DATA_MATRIX -> BarcodeFormat.DATA_MATRIX
            com.google.zxing.BarcodeFormat.EAN_8 -> BarcodeFormat.EAN_8
            com.google.zxing.BarcodeFormat.EAN_13 -> BarcodeFormat.EAN_13
            com.google.zxing.BarcodeFormat.ITF -> BarcodeFormat.ITF
            com.google.zxing.BarcodeFormat.MAXICODE -> BarcodeFormat.MAXICODE
            com.google.zxing.BarcodeFormat.PDF_417 -> BarcodeFormat.PDF_417
            com.google.zxing.BarcodeFormat.QR_CODE -> BarcodeFormat.QR_CODE
            com.google.zxing.BarcodeFormat.RSS_14 -> BarcodeFormat.RSS_14
            com.google.zxing.BarcodeFormat.RSS_EXPANDED -> BarcodeFormat.RSS_EXPANDED
            com.google.zxing.BarcodeFormat.UPC_A -> BarcodeFormat.UPC_A
            com.google.zxing.BarcodeFormat.UPC_E -> BarcodeFormat.UPC_E
            com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION -> BarcodeFormat.UPC_EAN_EXTENSION

            else -> BarcodeFormat.UNKNOWN
        }
    }

    /**
     * Called only from the synchronized setBarcodeFormatsFilter, so it runs under the same lock.
     * ALL_FORMATS and UNKNOWN both fall back to an unhinted MultiFormatReader, and any value not
     * listed leaves the current reader unchanged.
     */
    private fun reinitReader(barcodeFormat: BarcodeFormat) {
        when (barcodeFormat) {
            BarcodeFormat.ALL_FORMATS -> reader = MultiFormatReader()
            BarcodeFormat.AZTEC -> reader = AztecReader()
            BarcodeFormat.CODABAR -> reader = CodaBarReader()
            BarcodeFormat.CODE_39 -> reader = Code39Reader()
            BarcodeFormat.CODE_93 -> reader = Code93Reader()
            BarcodeFormat.CODE_128 -> reader = Code128Reader()
            BarcodeFormat.DATA_MATRIX -> reader = DataMatrixReader()
            BarcodeFormat.EAN_8 -> reader = EAN8Reader()
            BarcodeFormat.EAN_13 -> reader = EAN13Reader()
            BarcodeFormat.ITF -> reader = ITFReader()
            BarcodeFormat.MAXICODE -> reader = MaxiCodeReader()
            BarcodeFormat.PDF_417 -> reader = PDF417Reader()
            BarcodeFormat.QR_CODE -> reader = QRCodeReader()
            BarcodeFormat.RSS_14 -> reader = RSS14Reader()
            BarcodeFormat.RSS_EXPANDED -> reader = RSSExpandedReader()
            BarcodeFormat.UPC_A -> reader = UPCAReader()
            BarcodeFormat.UPC_E -> reader = UPCEReader()
            // UPC_EAN_EXTENSION uses the combined UPC/EAN reader built with null hints.
            BarcodeFormat.UPC_EAN_EXTENSION -> reader = MultiFormatUPCEANReader(null)
            BarcodeFormat.UNKNOWN -> reader = MultiFormatReader()
            else -> { }
        }
    }
}
