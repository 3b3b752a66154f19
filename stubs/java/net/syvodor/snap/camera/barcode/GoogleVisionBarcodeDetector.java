package net.syvodor.snap.camera.barcode;

import android.content.Context;

/**
 * The SDK's older Google Vision barcode detector (missing SDK class). Only chosen when an app asks
 * for GoogleVision; the older detector's ZXing result type is what its callers take, so it decodes
 * with ZXing.
 */
public class GoogleVisionBarcodeDetector extends ZXingBarcodeDetector {

    public GoogleVisionBarcodeDetector(Context context) {
        super(context);
    }
}
