/*
 * Static helpers that set up and query GalleroSDK. initialize chains one builder that uses ZXing
 * barcode detection, turns logging off, stores pages as JPG with a preview target of 900, prepares
 * OCR and MRZ blobs, applies the licence, and then initializes. The two query methods report
 * licence validity through a new GalleroSDK instance and initialization status through
 * GalleroSDKInitializer.
 */
package io.gallero.example

import android.app.Application

import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.barcode.GalleroBarcodeDetector
import io.gallero.sdk.persistence.CameraImageFormat
import io.gallero.sdk.persistence.PageStorageSettings

/**
 * A helper class for GalleroSDK initialization, validation, etc.
 */
class GalleroSDKHelper {

    companion object {

        /**
         * Initializes the GalleroSDK with the given licence; does nothing if the licence is empty.
         */
        @JvmStatic
        fun initialize(application: Application, licence: String) {
            // An empty licence returns before any configuration, so this call leaves the SDK
            // uninitialized.
            if (licence.isEmpty()) {
                return
            }

            GalleroSDKInitializer()
                    .useBarcodeDetector(GalleroBarcodeDetector.BarcodeDetectorType.ZXing)
                    .withLogging(false)
                    .usePageStorageSettings(
                            PageStorageSettings.Builder()
                                    .imageFormat(CameraImageFormat.JPG)
                                    .previewTargetMax(900)
                                    .build())
                    .prepareOCRLanguagesBlobs(true)
                    .prepareMRZBlobs(true)
                    .license(application, licence)
                    .initialize(application)
        }

        @JvmStatic
        fun isLicenceValid(application: Application): Boolean = GalleroSDK(application).isLicenseValid

        @JvmStatic
        fun isInitialized(): Boolean = GalleroSDKInitializer.isInitialized()

    }

}
