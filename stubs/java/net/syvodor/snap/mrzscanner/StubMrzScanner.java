package net.syvodor.snap.mrzscanner;

import android.graphics.Rect;

import io.gallero.mrzscanner.model.MRZRecognitionResult;

/** The MRZ scanner used when the MRZ feature is not licensed (missing SDK class): reads nothing. */
public class StubMrzScanner implements MRZScanner {

    private static MRZRecognitionResult nothing() {
        return new MRZRecognitionResult(MRZRecognitionResult.NO_ERROR);
    }

    @Override
    public MRZRecognitionResult recognizeMRZ(byte[] data, int width, int height, int orientation) {
        return nothing();
    }

    @Override
    public MRZRecognitionResult recognizeMRZWithFinderOverlay(byte[] data, int width, int height,
            int orientation, Rect finderRect, boolean detectMRZ) {
        return nothing();
    }

    @Override
    public MRZRecognitionResult recognizeMRZJPEG(byte[] data, int width, int height,
            int orientation) {
        return nothing();
    }

    @Override
    public MRZRecognitionResult recognizeMRZJPEGWithFinderOverlay(byte[] data, int width,
            int height, int orientation, Rect finderRect, boolean detectMRZ) {
        return nothing();
    }
}
