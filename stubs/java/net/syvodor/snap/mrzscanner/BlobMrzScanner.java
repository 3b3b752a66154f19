package net.syvodor.snap.mrzscanner;

import android.graphics.Rect;

import io.gallero.mrzscanner.MRZRecognizer;
import io.gallero.mrzscanner.model.MRZRecognitionResult;

import java.io.IOException;

import net.syvodor.snap.blob.BlobManager;

/**
 * The licensed MRZ scanner (missing SDK class): the native MRZRecognizer over the MRZ data files
 * the blob manager has on the device.
 */
public class BlobMrzScanner implements MRZScanner {

    private final MRZRecognizer mRecognizer;

    public BlobMrzScanner(BlobManager blobManager) {
        try {
            mRecognizer = new MRZRecognizer(blobManager.getMRZTraineddataFile().getParent(),
                    blobManager.getMRZCascadeFile().getPath());
        } catch (IOException e) {
            throw new IllegalStateException("MRZ blobs are not available.", e);
        }
    }

    @Override
    public MRZRecognitionResult recognizeMRZ(byte[] data, int width, int height, int orientation) {
        return mRecognizer.recognizeMRZ(data, width, height, orientation);
    }

    @Override
    public MRZRecognitionResult recognizeMRZWithFinderOverlay(byte[] data, int width, int height,
            int orientation, Rect finderRect, boolean detectMRZ) {
        return mRecognizer.recognizeInAreaNV21(data, width, height, orientation, finderRect,
                detectMRZ);
    }

    @Override
    public MRZRecognitionResult recognizeMRZJPEG(byte[] data, int width, int height,
            int orientation) {
        return mRecognizer.recognizeMRZJPEG(data, width, height, orientation);
    }

    @Override
    public MRZRecognitionResult recognizeMRZJPEGWithFinderOverlay(byte[] data, int width,
            int height, int orientation, Rect finderRect, boolean detectMRZ) {
        return mRecognizer.recognizeMRZInAreaJPEG(data, width, height, orientation, finderRect,
                detectMRZ);
    }
}
