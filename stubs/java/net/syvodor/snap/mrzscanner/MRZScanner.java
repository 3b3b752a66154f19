package net.syvodor.snap.mrzscanner;

import android.graphics.Rect;

import io.gallero.mrzscanner.model.MRZRecognitionResult;

/** Reads machine readable zones from NV21 frames or JPEG pictures (missing SDK class). */
public interface MRZScanner {

    MRZRecognitionResult recognizeMRZ(byte[] data, int width, int height, int orientation);

    MRZRecognitionResult recognizeMRZWithFinderOverlay(byte[] data, int width, int height,
            int orientation, Rect finderRect, boolean detectMRZ);

    MRZRecognitionResult recognizeMRZJPEG(byte[] data, int width, int height, int orientation);

    MRZRecognitionResult recognizeMRZJPEGWithFinderOverlay(byte[] data, int width, int height,
            int orientation, Rect finderRect, boolean detectMRZ);
}
