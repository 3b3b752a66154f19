package net.syvodor.snap.payformscanner;

import io.gallero.payformscanner.model.PayFormRecognitionResult;

/** Finds and reads pay forms in NV21 frames or JPEG pictures (missing SDK class). */
public interface PayFormScanner {

    /** A quick check of the frame for a form; null when nothing could be checked. */
    io.gallero.payformscanner.PayFormScanner.DetectionResult preVerifyForm(byte[] data, int width,
            int height, int orientation);

    PayFormRecognitionResult recognizeForm(byte[] data, int width, int height, int orientation);

    PayFormRecognitionResult recognizeFormJPEG(byte[] data, int width, int height, int orientation);
}
