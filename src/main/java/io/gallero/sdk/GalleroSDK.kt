package io.gallero.sdk

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Context

import io.gallero.sdk.barcode.GalleroBarcodeDetector
import io.gallero.sdk.ocr.OpticalCharacterRecognizer
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.process.PDFRenderer
import io.gallero.sdk.process.PageProcessor
import io.gallero.sdk.storage.SdkStorageModule
import io.gallero.sdk.textorientation.TextOrientationScanner
import io.gallero.tiffwriter.TIFFWriter

import kotlin.ReplaceWith

import net.syvodor.snap.blob.BlobFactory
import net.syvodor.snap.blob.BlobManager
import net.syvodor.snap.chequescanner.ChequeScanner
import net.syvodor.snap.dcscanner.DCScanner
import net.syvodor.snap.injection.AndroidModule
import net.syvodor.snap.injection.DaggerGalleroSdkComponent
import net.syvodor.snap.injection.GalleroSdkModule
import net.syvodor.snap.injection.SdkComponent
import net.syvodor.snap.mrzscanner.MRZScanner
import net.syvodor.snap.payformscanner.PayFormScanner
import net.syvodor.snap.persistence.PageFactory
import net.syvodor.snap.persistence.cleanup.Cleaner
import net.syvodor.snap.process.DocumentProcessor
import net.syvodor.snap.process.TextRecognition
import net.syvodor.snap.process.draft.DocumentDraftExtractor

/**
 * Gallero SDK Main entry point.
 *
 * Get any of the exposed SDK components with the respective getter methods.
 *
 * @param context The [Context] from which the SDK functionality needs to be accessed.
 */
@Suppress("DEPRECATION", "UNUSED")
public class GalleroSDK {
    public companion object {
        private var sdkComponent: SdkComponent? = null
        protected fun getSdkComponent(): SdkComponent? {
            return sdkComponent
        }

        /**
         * Setting null makes the next constructor build a new component. Until then, the getters
         * on existing instances throw NullPointerException from their non-null assertions.
         */
        protected fun setSdkComponent(sdkComponent: SdkComponent?) {
            Companion.sdkComponent = sdkComponent
        }
    }

    /**
     * Every instance reads the same companion field, so all instances see the same component.
     */
    public val sdkComponent: SdkComponent?
        get() {
            return Companion.sdkComponent
        }

    public constructor(context: Context) {
        // Builds the component only once per process and stores it in the companion. Later
        // instances reuse it, whatever context they are given.
        if (sdkComponent == null) {
            // Uses the application context so the shared component does not keep the given
            // Activity or Service. Throws ClassCastException if applicationContext is not an
            // Application.
            val application = context.applicationContext as Application
            Companion.sdkComponent =
                DaggerGalleroSdkComponent.builder()
                    .androidModule(AndroidModule(application))
                    .sdkStorageModule(SdkStorageModule(application))
                    .galleroSdkModule(GalleroSdkModule())
                    .build()
        }
        // Runs on every construction, whether the component was just built or reused.
        sdkComponent!!.sapManager()
    }

    /**
     * These overloads only widen the argument to Context. Each one ends up in the shared component
     * built from the application context.
     */
    public constructor(activity: Activity) : this(activity as Context)

    public constructor(service: Service) : this(service as Context)

    public constructor(application: Application) : this(application as Context)

    /**
     * SDK License status
     *
     * @return the SDK license success
     */
    @Deprecated(
        message = "use [isLicenseValid]",
        replaceWith = ReplaceWith("GalleroSDK(Context).isLicenseValid"),
    )
    /**
     * Reads the same license flag as isLicenseValid.
     */
    public val isLicenseActive: Boolean
        get() = sdkComponent!!.sapManager().isLicenseActive()

    /**
     * SDK License status
     *
     * @return the SDK license success
     */
    public val isLicenseValid: Boolean
        get() = sdkComponent!!.sapManager().isLicenseActive()

    /**
     * PageFileStorage API Page Entity storage
     *
     * @return page file storage
     */
    @Deprecated(
        message = "Use GalleroSDK.pageFileStorage()",
        replaceWith = ReplaceWith("pageFileStorage()"),
    )
    /**
     * Returns the same provider as pageFileStorage().
     */
    public val pageFileStorage: PageFileStorage
        get() = sdkComponent!!.providePageFileStorage()

    /**
     * Central gallero SDK class that will hold all the processing API functions
     *
     * @return document processor.
     */
    public fun documentProcessor(): DocumentProcessor {
        // This getter and the ones below assume the companion component is non-null. That holds
        // after construction unless setSdkComponent(null) is called later.
        return sdkComponent!!.documentProcessor()
    }

    /**
     * Central gallero SDK class that will hold all the processing API functions
     *
     * @return page processor.
     */
    public fun pageProcessor(): PageProcessor {
        return sdkComponent!!.pageProcessor()
    }

    @Deprecated(
        message = "use [ocrRecognizer]",
        replaceWith = ReplaceWith("GalleroSDK(Context).ocrRecognizer"),
    )
    public fun textRecognition(): TextRecognition {
        return sdkComponent!!.textRecognition()
    }

    /**
     * Central gallero SDK class that will hold all the PdfRenderer API functions
     *
     * @return PdfRenderer instance
     */
    public fun pdfRenderer(): PDFRenderer {
        return sdkComponent!!.pdfRenderer()
    }

    /**
     * Central gallero SDK class that will hold all the OCR API functions
     *
     * @return OcrRecognizer instance
     */
    public fun ocrRecognizer(): OpticalCharacterRecognizer {
        return sdkComponent!!.ocrRecogniser()
    }

    /**
     * Central gallero SDK class that will hold all the Cleaner API functions
     *
     * @return Cleaner instance
     */
    public fun cleaner(): Cleaner {
        return sdkComponent!!.cleaner()
    }

    /**
     * Central gallero SDK class that will hold all the document draft extraction functions
     *
     * @return DocumentDraftExtractor instance
     */
    public fun documentDraftExtractor(): DocumentDraftExtractor {
        return sdkComponent!!.documentDraftExtractor()
    }

    public fun pageFactory(): PageFactory {
        return sdkComponent!!.pageFactory()
    }

    /**
     * Central gallero SDK entry point class that will hold all the blob management functions
     *
     * @return blob manager instance
     */
    public fun blobManager(): BlobManager {
        return sdkComponent!!.blobManger()
    }

    public fun blobFactory(): BlobFactory {
        return sdkComponent!!.blobFactory()
    }

    /**
     * Use this object for accessing the payment form scanning capabilities.
     */
    public fun payFormScanner(): PayFormScanner {
        return sdkComponent!!.payFormScanner()
    }

    /**
     * Use this object for accessing the Machine Readable Zone recognition capabilities.
     */
    public fun mrzScanner(): MRZScanner {
        return sdkComponent!!.mrzScanner()
    }

    /**
     * Use this object for accessing all textOrientationScanner detection capabilities.
     */
    public fun textOrientationScanner(): TextOrientationScanner {
        return sdkComponent!!.textOrientationScanner()
    }

    /**
     * Use this object for accessing the DC scanner capabilities.
     */
    public fun dcScanner(): DCScanner {
        return sdkComponent!!.dcScanner()
    }

    /**
     * Access all the barcode detection capabilities
     */
    public fun barcodeDetector(): GalleroBarcodeDetector {
        return sdkComponent!!.barcodeDetector()
    }

    /**
     * Gallero SDK class that holds all the TIFF document generation
     *
     * @return TIFFWriter instance
     */
    public fun tiffWriter(): TIFFWriter {
        return sdkComponent!!.tiffWriter()
    }

    /**
     * PageFileStorage API Page Entity storage
     *
     * @return page file storage
     */
    public fun pageFileStorage(): PageFileStorage {
        return sdkComponent!!.providePageFileStorage()
    }

    /**
     * Use this object for accessing the cheque Scanner capabilities
     */
    public fun chequeScanner(): ChequeScanner {
        return sdkComponent!!.chequeScanner()
    }
}
