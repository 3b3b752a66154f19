package io.gallero.dcscanner;

import android.graphics.Bitmap;
import android.util.Log;

import io.gallero.dcscanner.model.DisabilityCertificateRecognizerResultInfo;

/**
 * Thin Java front for a native recognizer. Every public method forwards to a static native call
 * and logs its wall-clock duration under the tag "DCRecognizer", even when the native call throws.
 */
public class DisabilityCertificateRecognizer {

    static {
        // Load order matters: dependencies are loaded before the library that links against them,
        // so "scanbotsdk" can resolve symbols from "lept" and "tess".
        System.loadLibrary("lept");
        System.loadLibrary("tess");
        System.loadLibrary("scanbotsdk");
    }

    /**
     * The constructor for DisabilityCertificateRecognizer.
     *
     * @param tessDataPath path to Tesseract data folder
     */
    public DisabilityCertificateRecognizer(final String tessDataPath) {
        // The native side is static, so this sets up process-wide state rather than per-instance
        // state. Constructing a second recognizer calls ctor again with its own path.
        ctor(tessDataPath);
    }

    private static native void ctor(final String tessDataPath);

    /**
     * Recognizes and parses a Disability Certificate from raw YUV NV21 frame image data (coming from camera preview) and returns DisabilityCertificateRecognizerResultInfo object.
     *
     * @param data        A valid YUV NV21 frame image data byte[]
     * @param width         Width of the frame image in px
     * @param height        Height of the frame image in px
     * @param orientation   Angle in degrees that should be applied during recognition if the frame image should be rotated.
     */
    public DisabilityCertificateRecognizerResultInfo recognizeDC(final byte[] data, int width, int height, int orientation) {
        // Timing uses currentTimeMillis, so the logged figure is wall time in seconds, e.g. 1530
        // ms is logged as 1.53.
        long startTime = System.currentTimeMillis();
        try {
            return recognize(data, width, height, orientation);
        } finally {
            long endTime = System.currentTimeMillis();
            Log.d("DCRecognizer", "Total recognition time (sec): " + (endTime - startTime) / 1000f);
        }
    }

    private static native DisabilityCertificateRecognizerResultInfo recognize(final byte[] data, int width, int height, int orientation);

    /** Recognizes and parses a Disability Certificate from  BGR raw image data (coming from Bitmap extraction) and returns DisabilityCertificateRecognizerResultInfo object.
     *
     * @param data        A valid BGR raw image data byte[]
     * @param width         Width of the frame image in px
     * @param height        Height of the frame image in px
     * @param orientation   Angle in degrees that should be applied during recognition if the frame image should be rotated.
     */
    public DisabilityCertificateRecognizerResultInfo recognizeDCBGR(final byte[] data, int width, int height, int orientation) {
        long startTime = System.currentTimeMillis();
        try {
            return recognizeBGR(data, width, height, orientation);
        } finally {
            long endTime = System.currentTimeMillis();
            Log.d("DCRecognizer", "Total recognition time (sec): " + (endTime - startTime) / 1000f);
        }
    }

    private static native DisabilityCertificateRecognizerResultInfo recognizeBGR(final byte[] data, int width, int height, int orientation);

    /** Recognizes and parses a Disability Certificate from JPEG image data and returns DisabilityCertificateRecognizerResultInfo object.
     *
     * @param data        A valid JPEG byte[] image
     * @param width         Width of the frame image in px
     * @param height        Height of the frame image in px
     * @param orientation   Angle in degrees that should be applied during recognition if the frame image should be rotated.
     */
    public DisabilityCertificateRecognizerResultInfo recognizeDCJPEG(final byte[] data, int width, int height, int orientation) {
        long startTime = System.currentTimeMillis();
        try {
            // Passing false asks the native code to recognize the image as given, without first
            // detecting the certificate inside it.
            return recognizeJPEG(data, width, height, orientation, false);
        } finally {
            long endTime = System.currentTimeMillis();
            Log.d("DCRecognizer", "Total recognition time (sec): " + (endTime - startTime) / 1000f);
        }
    }

    /** Recognizes and parses a Disability Certificate from Bitmap image and returns DisabilityCertificateRecognizerResultInfo object.
     *
     * @param data        Bitmap recognized
     * @param orientation   Angle in degrees that should be applied during recognition if the frame image should be rotated.
     */
    public DisabilityCertificateRecognizerResultInfo recognizeDCBitmap(final Bitmap data, int orientation) {
        long startTime = System.currentTimeMillis();
        try {
            // Bitmap input carries its own size, so only the orientation is passed. The false flag
            // skips detection.
            return recognizeBitmap(data, orientation, false);
        } finally {
            long endTime = System.currentTimeMillis();
            Log.d("DCRecognizer", "Total recognition time (sec): " + (endTime - startTime) / 1000f);
        }
    }


    /** Detects and recognizes and parses a Disability Certificate in JPEG image data and returns DisabilityCertificateRecognizerResultInfo object.
     *
     * @param data        A valid JPEG byte[] image
     * @param orientation   Angle in degrees that should be applied during recognition if the frame image should be rotated.
     */
    public DisabilityCertificateRecognizerResultInfo detectAndRecognizeDCJPEG(final byte[] data, int width, int height, int orientation) {
        // Same native entry as recognizeDCJPEG. The only difference is that detectDC is true, so
        // the certificate is located before it is parsed.
        long startTime = System.currentTimeMillis();
        try {
            return recognizeJPEG(data, width, height, orientation, true);
        } finally {
            long endTime = System.currentTimeMillis();
            Log.d("DCRecognizer", "Total recognition time (sec): " + (endTime - startTime) / 1000f);
        }
    }

    /** Detects a Disability Certificate in Bitmap image and recognizes and parses it returning DisabilityCertificateRecognizerResultInfo object.
     *
     * @param data        Bitmap recognized
     * @param orientation   Angle in degrees that should be applied during recognition if the frame image should be rotated.
     */
    public DisabilityCertificateRecognizerResultInfo detectAndRecognizeDCBitmap(final Bitmap data, int orientation) {
        long startTime = System.currentTimeMillis();
        try {
            return recognizeBitmap(data, orientation,true);
        } finally {
            long endTime = System.currentTimeMillis();
            Log.d("DCRecognizer", "Total recognition time (sec): " + (endTime - startTime) / 1000f);
        }
    }

    /**
     * The detectDC flag selects between plain recognition and detect-then-recognize for JPEG
     * input.
     */
    private static native DisabilityCertificateRecognizerResultInfo recognizeJPEG(final byte[] data, int width, int height, int orientation, boolean detectDC);
    private static native DisabilityCertificateRecognizerResultInfo recognizeBitmap(final Bitmap data, int orientation, boolean detectDC);

}
