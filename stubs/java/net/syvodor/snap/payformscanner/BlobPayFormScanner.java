package net.syvodor.snap.payformscanner;

import io.gallero.payformscanner.PayFormScanner.DetectionResult;
import io.gallero.payformscanner.model.PayFormRecognitionResult;

import java.io.IOException;

import net.syvodor.snap.blob.BlobManager;

/**
 * The licensed pay form scanner (missing SDK class): the native pay form scanner over the OCR data
 * and bank list the blob manager has on the device.
 */
public class BlobPayFormScanner implements PayFormScanner {

    private final io.gallero.payformscanner.PayFormScanner mScanner;

    public BlobPayFormScanner(BlobManager blobManager) {
        try {
            mScanner = new io.gallero.payformscanner.PayFormScanner(
                    blobManager.getOCRBlobsDirectory().getPath(),
                    blobManager.getBanksDataFile().getPath());
        } catch (IOException e) {
            throw new IllegalStateException("Pay form blobs are not available.", e);
        }
    }

    @Override
    public DetectionResult preVerifyForm(byte[] data, int width, int height, int orientation) {
        return mScanner.preVerifyForm(data, width, height, orientation);
    }

    @Override
    public PayFormRecognitionResult recognizeForm(byte[] data, int width, int height,
            int orientation) {
        return mScanner.recognizeForm(data, width, height, orientation);
    }

    @Override
    public PayFormRecognitionResult recognizeFormJPEG(byte[] data, int width, int height,
            int orientation) {
        return mScanner.recognizeFormJPEG(data, width, height, orientation);
    }
}
