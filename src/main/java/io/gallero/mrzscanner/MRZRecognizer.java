package io.gallero.mrzscanner;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import io.gallero.mrzscanner.model.MRZRecognitionResult;

/**
 * Native-backed MRZ reader. Like the certificate recognizer, it loads the same three libraries and
 * logs each call's duration under "MRZRecognizer".
 */
public class MRZRecognizer {

    static {
        // Dependencies are loaded before "scanbotsdk", which links against them.
        System.loadLibrary("lept");
        System.loadLibrary("tess");
        System.loadLibrary("scanbotsdk");
    }

    public MRZRecognizer(final String tessDataPath, final String cascadeFilePath) {
        // Native state is static, so the data and cascade paths apply process-wide rather than to
        // this instance.
        ctor(tessDataPath, cascadeFilePath);
    }

    private static native void ctor(final String tessDataPath, final String cascadeFilePath);

    /**
     * Recognizes and parses an MRZ Code from raw image data and returns MRZRecognitionResult object.
     *  @param data        A valid nv21
     * @param width         Width of the frame image in px
     * @param height        Height of the frame image in px
     * @param orientation   Angle in degrees that should be applied during recognition if the frame image should be rotated.
     */
    public MRZRecognitionResult recognizeMRZ(final byte[] data, int width, int height, int orientation) {
        long startTime = System.currentTimeMillis();
        try {
            return recognize(data, width, height, orientation);
        } finally {
            long endTime = System.currentTimeMillis();
            Log.d("MRZRecognizer", "Total recognition time (sec): " + (endTime - startTime) / 1000f);
        }
    }

    private static native MRZRecognitionResult recognize(final byte[] data, int width, int height, int orientation);

    /**
     * Recognizes and parses an MRZ Code from raw image data and returns MRZRecognitionResult object.
     *  @param data        A valid BGR raw image data byte[]
     * @param width         Width of the frame image in px
     * @param height        Height of the frame image in px
     * @param orientation   Angle in degrees that should be applied during recognition if the frame image should be rotated.
     */
    public MRZRecognitionResult recognizeMRZBGR(final byte[] data, int width, int height, int orientation) {
        long startTime = System.currentTimeMillis();
        try {
            return recognizeBGR(data, width, height, orientation);
        } finally {
            long endTime = System.currentTimeMillis();
            Log.d("MRZRecognizer", "Total recognition time (sec): " + (endTime - startTime) / 1000f);
        }
    }

    private static native MRZRecognitionResult recognizeBGR(final byte[] data, int width, int height, int orientation);

    /**
     * Recognizes and parses an MRZ Code from JPEG image data and returns MRZRecognitionResult object.
     *
     * @param data        A valid JPEG byte[] image
     * @param width         Width of the frame image in px
     * @param height        Height of the frame image in px
     * @param orientation   Angle in degrees that should be applied during recognition if the frame image should be rotated.
     */
    public MRZRecognitionResult recognizeMRZJPEG(final byte[] data, int width, int height, int orientation) {
        long startTime = System.currentTimeMillis();
        try {
            return recognizeJPEG(data, width, height, orientation);
        } finally {
            long endTime = System.currentTimeMillis();
            Log.d("MRZRecognizer", "Total recognition time (sec): " + (endTime - startTime) / 1000f);
        }
    }

    private static native MRZRecognitionResult recognizeJPEG(final byte[] data, int width, int height, int orientation);

    public MRZRecognitionResult recognizeMRZInAreaJPEG(final byte[] data, int width, int height, int orientation, final Rect area, final boolean detectMRZ) {
        long startTime = System.currentTimeMillis();
        try {
            // The Rect is flattened into left, top, width and height. For example,
            // Rect(10,20,110,70) is sent as x=10, y=20, w=100, h=50. A null area throws
            // NullPointerException before the native call.
            return (recognizeInAreaJPEG(data, width, height, orientation, area.left, area.top, area.width(), area.height(), detectMRZ));
        } finally {
            long endTime = System.currentTimeMillis();
            Log.d("MRZRecognizer", "Total recognition time (sec): " + (endTime - startTime) / 1000f);
        }
    }

    /**
     * The detectMRZButtons parameter receives the caller's detectMRZ value.
     */
    private static native MRZRecognitionResult recognizeInAreaJPEG(final byte[] data, int width, int height, int orientation, int areaRectX, int areaRectY, int areaRectWidth, int areaRectHeight, final boolean detectMRZButtons);

    public MRZRecognitionResult recognizeMRZBitmap(final Bitmap bitmap, int orientation) {
        long startTime = System.currentTimeMillis();
        try {
            // The size is taken from the Bitmap itself, so no width or height is passed.
            return recognizeBitmap(bitmap, orientation);
        } finally {
            long endTime = System.currentTimeMillis();
            Log.d("MRZRecognizer", "Total recognition time (sec): " + (endTime - startTime) / 1000f);
        }
    }

    private static native MRZRecognitionResult recognizeBitmap(final Bitmap bitmap, int orientation);


    // same as recognizeMRZInAreaJPEG but for nv21 instead
    public MRZRecognitionResult recognizeInAreaNV21(final byte[] data, int width, int height, int orientation, final Rect area, final boolean detectMRZ) {
        long startTime = System.currentTimeMillis();
        try {
            // This resolves to the static native overload with the expanded Rect arguments, not to
            // this method, because the parameter lists differ.
            return (recognizeInAreaNV21(data, width, height, orientation, area.left, area.top, area.width(), area.height(), detectMRZ));
        } finally {
            long endTime = System.currentTimeMillis();
            Log.d("MRZRecognizer", "Total recognition time (sec): " + (endTime - startTime) / 1000f);
        }
    }

    /**
     * Same native contract as recognizeInAreaJPEG, but data is an NV21 camera frame.
     */
    private static native MRZRecognitionResult recognizeInAreaNV21(final byte[] data, int width, int height, int orientation, int areaRectX, int areaRectY, int areaRectWidth, int areaRectHeight, final boolean detectMRZButtons);
}
