package net.syvodor.snap;

import android.content.Context;

import net.syvodor.snap.camera.barcode.GalleroBarcodeDetector;

/**
 * The SDK's older entry point (missing SDK class): hands on to io.gallero.sdk.GalleroSDK, whose
 * component also provides the older barcode detector.
 */
public class GalleroSDK {

    private final io.gallero.sdk.GalleroSDK mSdk;

    public GalleroSDK(Context context) {
        mSdk = new io.gallero.sdk.GalleroSDK(context);
    }

    public GalleroBarcodeDetector barcodeDetector() {
        return mSdk.getSdkComponent().barcodeDetectorDeprecated();
    }
}
