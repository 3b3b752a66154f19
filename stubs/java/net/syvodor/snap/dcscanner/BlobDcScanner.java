package net.syvodor.snap.dcscanner;

import android.graphics.Bitmap;

import io.gallero.dcscanner.DisabilityCertificateRecognizer;
import io.gallero.dcscanner.model.DisabilityCertificateRecognizerResultInfo;

import java.io.IOException;

import net.syvodor.snap.blob.BlobManager;

/**
 * The licensed certificate scanner (missing SDK class): the native recogniser over the OCR data
 * the blob manager has on the device.
 */
public class BlobDcScanner implements DCScanner {

    private final DisabilityCertificateRecognizer mRecognizer;

    public BlobDcScanner(BlobManager blobManager) {
        try {
            mRecognizer = new DisabilityCertificateRecognizer(
                    blobManager.getOCRBlobsDirectory().getPath());
        } catch (IOException e) {
            throw new IllegalStateException("OCR blobs are not available.", e);
        }
    }

    @Override
    public DisabilityCertificateRecognizerResultInfo recognizeDC(byte[] data, int width,
            int height, int orientation) {
        return mRecognizer.recognizeDC(data, width, height, orientation);
    }

    @Override
    public DisabilityCertificateRecognizerResultInfo recognizeDCBitmap(Bitmap bitmap,
            int orientation) {
        return mRecognizer.recognizeDCBitmap(bitmap, orientation);
    }
}
