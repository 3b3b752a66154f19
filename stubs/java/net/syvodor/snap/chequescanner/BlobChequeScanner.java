package net.syvodor.snap.chequescanner;

import io.gallero.chequescanner.ChequeRecognizer;
import io.gallero.chequescanner.model.Result;

import java.io.IOException;

import net.syvodor.snap.blob.BlobManager;

/**
 * The licensed cheque scanner (missing SDK class): the native cheque recogniser over the OCR data
 * the blob manager has on the device.
 */
public class BlobChequeScanner implements ChequeScanner {

    private final ChequeRecognizer mRecognizer;

    public BlobChequeScanner(BlobManager blobManager) {
        try {
            mRecognizer = new ChequeRecognizer(blobManager.getOCRBlobsDirectory().getPath());
        } catch (IOException e) {
            throw new IllegalStateException("OCR blobs are not available.", e);
        }
    }

    @Override
    public Result recognizeCheque(byte[] data, int width, int height, int orientation) {
        return mRecognizer.recognizeCheque(data, width, height, orientation);
    }
}
