package io.gallero.sdk.barcode;

import android.graphics.Rect;

import io.gallero.sdk.barcode.entity.BarcodeFormat;
import io.gallero.sdk.barcode.entity.BarcodeScanningResult;

import java.util.List;

/**
 * SDK barcode detector interface (missing SDK class), implemented by the ZXing and Google Vision
 * detectors: decodes NV21 camera frames, optionally within a finder rect.
 */
public interface GalleroBarcodeDetector {

    enum BarcodeDetectorType {
        ZXing,
        GoogleVision
    }

    void enableBarcodeScan(boolean barcodeScanEnabled);

    void setBarcodeFormatsFilter(List<BarcodeFormat> barcodeFormats);

    BarcodeScanningResult decodeWithState(byte[] data, int width, int height, int frameOrientation);

    BarcodeScanningResult decodeWithState(byte[] data, int width, int height, int frameOrientation,
            Rect finderRect);
}
