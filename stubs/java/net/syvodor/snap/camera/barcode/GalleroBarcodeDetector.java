package net.syvodor.snap.camera.barcode;

import android.graphics.Rect;

import com.google.zxing.Result;

/**
 * The SDK's older barcode detector interface (missing SDK class): decodes NV21 camera frames to a
 * ZXing result, or null when no code is found.
 */
public interface GalleroBarcodeDetector {

    enum BarcodeDetectorType {
        ZXing,
        GoogleVision
    }

    Result decodeWithState(byte[] data, int width, int height, int frameOrientation);

    Result decodeWithState(byte[] data, int width, int height, int frameOrientation, Rect roi);
}
