package net.syvodor.snap.storage;

import android.content.SharedPreferences;

/**
 * The SDK's blob settings (missing SDK class): the asset folder the OCR language data is copied
 * from, as set by GalleroSDKInitializer.ocrBlobsPath, "ocr_blobs" by default.
 */
public class BlobStorage {

    private final SharedPreferences mPreferences;

    public BlobStorage(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public String getOcrAssetsPath() {
        return mPreferences.getString("GALLERO_SDK_OCR_BLOBS_PATH", "ocr_blobs");
    }
}
