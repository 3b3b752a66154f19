/*
 * Wraps a TextOrientationRecognizer that is built once from the OCR blob directory path, then
 * forwards bitmap and JPEG orientation requests to it unchanged. Because the recognizer is created
 * during construction, a failure to reach the blobs appears when the scanner is injected, not when
 * recognition is requested.
 */
package io.gallero.sdk.textorientation

import android.graphics.Bitmap
import io.gallero.textorientation.TextOrientationRecognizer
import io.gallero.textorientation.model.TextOrientation
import java.io.IOException
import javax.inject.Inject
import net.syvodor.snap.blob.BlobManager

class DefaultTextOrientationScanner @Inject constructor(blobManager: BlobManager) : TextOrientationScanner {

    private val textOrientationRecognizer: TextOrientationRecognizer

    init {
        val path = try {
            val dir = blobManager.ocrBlobsDirectory
            dir.path
        } catch (e: IOException) {
            throw RuntimeException("OCR blob is not available.")
        }
        this.textOrientationRecognizer = TextOrientationRecognizer(path)
    }

    override fun recognizeBitmap(bitmap: Bitmap, requestedConfidence: Float): TextOrientation {
        return textOrientationRecognizer.recognizeBitmap(bitmap, requestedConfidence)
    }

    override fun recognizeJPEG(jpeg: ByteArray, width: Int, height: Int, requestedConfidence: Float): TextOrientation {
        return textOrientationRecognizer.recognizeJPEG(jpeg, width, height, requestedConfidence)
    }
}
