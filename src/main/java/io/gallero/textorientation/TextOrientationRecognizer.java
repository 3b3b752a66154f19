/*
 * Wraps a native text-orientation recognizer. Three native libraries load when the class
 * initializes, and the constructor sets up native state from a data directory. The native int
 * result of recognizing a JPEG or a bitmap is mapped to a TextOrientation through getByCode.
 */
package io.gallero.textorientation;

import android.graphics.Bitmap;
import android.util.Log;

import io.gallero.textorientation.model.TextOrientation;

public class TextOrientationRecognizer {

    private static native void ctor(String tesseractDataDir);

    private static native int recognizeBitmapNative(Bitmap bitmap, float hint_min_confidence);

    private static native int recognizeJPEGNative(byte[] jpegData, int width, int height, float hint_min_confidence);

    static {
        System.loadLibrary("lept");
        System.loadLibrary("tess");
        System.loadLibrary("scanbotsdk");
    }

    /**
     * @param tesseractDataDir path to the Tesseract data directory
     */
    public TextOrientationRecognizer(String tesseractDataDir) {
        ctor(tesseractDataDir);
    }

    public TextOrientation recognizeJPEG(byte[] jpegData, int width, int height, float hint_min_confidence) {
        long start = System.currentTimeMillis();

        try {
            // getByCode throws IllegalStateException for any code other than -2, -1, 0, 90, 180 or
            // 270. The finally block still logs the timing in that case.
            return TextOrientation.getByCode(recognizeJPEGNative(jpegData, width, height, hint_min_confidence));
        } finally {
            // Elapsed milliseconds divided by 1000.0F gives seconds, so 1500 ms logs 1.5.
            Log.d("TextOrientation", "Total recognition time (sec): " + ((System.currentTimeMillis() - start) / 1000.0F));
        }
    }

    public TextOrientation recognizeBitmap(Bitmap bitmap, float hint_min_confidence) {
        long start = System.currentTimeMillis();

        try {
            return TextOrientation.getByCode(recognizeBitmapNative(bitmap, hint_min_confidence));
        } finally {
            Log.d("TextOrientation", "Total recognition time (sec): " + ((System.currentTimeMillis() - start) / 1000.0F));
        }
    }

}
