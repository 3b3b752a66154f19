package io.gallero.chequescanner;

import android.graphics.Bitmap;
import android.util.Log;

import io.gallero.chequescanner.model.Result;

public class ChequeRecognizer {

    static {
        // Load order matters: the tess library depends on lept and scanbotsdk on both, so each
        // dependency must already be loaded before the library that links against it.
        System.loadLibrary("lept");
        System.loadLibrary("tess");
        System.loadLibrary("scanbotsdk");
    }

    /**
     * tessDataPath is handed to native initialisation; recognition calls rely on ctor having run
     * first.
     */
    public ChequeRecognizer(String tessDataPath) {
        ctor(tessDataPath);
    }

    /**
     * All four entry points are static native calls on shared state, so concurrent calls from
     * several threads reach the same native engine.
     */
    public Result recognizeCheque(byte[] data, int width, int height, int orientation) {
        long start = System.currentTimeMillis();
        try {
            return ChequeRecognizer.recognize(data, width, height, orientation);
        } finally {
            long end = System.currentTimeMillis();
            // The finally block logs elapsed time even when the native call throws; dividing by
            // 1000.0f gives seconds, for example 1250 ms logs 1.25.
            Log.d("ChequeRecognizer", "Total recognition time (sec): " + ((end - start) / 1000.0f));
        }
    }

    public Result recognizeChequeBGR(byte[] data, int width, int height, int orientation) {
        long start = System.currentTimeMillis();
        try {
            return ChequeRecognizer.recognizeBGR(data, width, height, orientation);
        } finally {
            long end = System.currentTimeMillis();
            Log.d("ChequeRecognizer", "Total recognition time (sec): " + ((end - start) / 1000.0f));
        }
    }

    public Result recognizeChequeJPEG(byte[] data, int width, int height, int orientation) {
        long start = System.currentTimeMillis();
        try {
            return ChequeRecognizer.recognizeJPEG(data, width, height, orientation);
        } finally {
            long end = System.currentTimeMillis();
            Log.d("ChequeRecognizer", "Total recognition time (sec): " + ((end - start) / 1000.0f));
        }
    }

    /**
     * Unlike the byte-array variants, no width or height is passed; the size comes from the Bitmap
     * itself.
     */
    public Result recognizeChequeBitmap(Bitmap bitmap, int deviceOrientation) {
        long start = System.currentTimeMillis();
        try {
            return ChequeRecognizer.recognizeBitmap(bitmap, deviceOrientation);
        } finally {
            long end = System.currentTimeMillis();
            Log.d("ChequeRecognizer", "Total recognition time (sec): " + ((end - start) / 1000.0f));
        }
    }

    /**
     * Native state lives in static native code, not in this instance, so constructing a second
     * recognizer reinitialises the one shared engine for every instance.
     */
    private static native void ctor(String tessDataPath);

    /**
     * @param data          NV21 camera YUV data.
     * @param width         Frame width.
     * @param height        Frame height.
     * @param orientation   Device orientation.
     * @return              The recognition result as {@link Result}.
     */
    private static native Result recognize(byte[] data, int width, int height, int orientation);

    /**
     * @param data          BGR image data as byte array.
     * @param width         Image width.
     * @param height        Image height.
     * @param orientation   Device orientation.
     * @return              The recognition result as {@link Result}.
     */
    private static native Result recognizeBGR(byte[] data, int width, int height, int orientation);

    /**
     * @param data          JPEG image data.
     * @param width         Image width.
     * @param height        Image height.
     * @param orientation   Device orientation.
     * @return              The recognition result as {@link Result}.
     */
    private static native Result recognizeJPEG(byte[] data, int width, int height, int orientation);

    /**
     * @param image         The image bitmap.
     * @param orientation   Device orientation.
     * @return              The recognition result as {@link Result}.
     */
    private static native Result recognizeBitmap(Bitmap image, int orientation);

}
