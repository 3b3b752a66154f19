package net.syvodor.snap;

/**
 * The SDK's older initializer (missing SDK class). This app initialises the SDK only through
 * io.gallero.sdk.GalleroSDKInitializer, so the older one never reports itself initialised.
 */
public final class GalleroSDKInitializer {

    private GalleroSDKInitializer() {
    }

    public static boolean isInitialized() {
        return false;
    }
}
