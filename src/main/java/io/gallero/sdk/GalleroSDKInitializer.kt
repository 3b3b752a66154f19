/*
 * Collects SDK configuration through chained calls and then starts the SDK in `initialize`.
 * Settings are stored in three ways. The license, OCR blobs path and custom files directory go
 * into the default shared preferences. The draft extractor, sources provider, barcode detector and
 * page storage settings go into process-wide static fields of `GalleroSdkModule` and
 * `SdkStorageModule`. Logging and blob flags stay on this instance, and only `initialize` reads
 * them. `initialize` installs the logger, starts `SapManagerHolder`, logs the license state, marks
 * the SDK initialized and queues a background task that fetches the selected blob groups.
 */
package io.gallero.sdk

import android.app.Application
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.util.Log

import io.gallero.sdk.barcode.GalleroBarcodeDetector
import io.gallero.sdk.persistence.PageStorageSettings
import io.gallero.sdk.storage.SdkStorageModule

import java.io.File
import java.io.IOException

import net.syvodor.snap.entity.Blob
import net.syvodor.snap.init.SapManagerHolder
import net.syvodor.snap.injection.GalleroSdkModule
import net.syvodor.snap.persistence.cleanup.UnreferencedSourcesProvider
import net.syvodor.snap.process.draft.DocumentDraftExtractor
import net.syvodor.snap.util.log.DebugLog
import net.syvodor.snap.util.log.Logger
import net.syvodor.snap.util.log.LoggerProvider
import net.syvodor.snap.util.log.StubLogger

class GalleroSDKInitializer {

    /**
     * These four flags default to false. They are copied into `PrepareBlobsTask` when `initialize`
     * runs, so changing them afterwards has no effect on that run.
     */
    private var prepareOCRLanguagesBlobs: Boolean = false
    private var prepareMRZBlobs: Boolean = false
    private var prepareChequeBlobs: Boolean = false
    private var preparePayFormBlobs: Boolean = false
    protected var useLog = false
    /**
     * When non-null at `initialize`, this logger is used no matter what `useLog` is set to.
     */
    protected var logger : Logger? = null

    companion object {

        /**
         * This flag is shared by every initializer in the process and nothing shown resets it. It
         * becomes true before the blob task has run, so true does not mean the blobs are ready.
         */
        private var initialized: Boolean = false

        @JvmStatic
        fun isInitialized(): Boolean = initialized
    }

    /**
     * Call order decides the logger. With `logger(x)` then `withLogging(false)`, the stub replaces
     * x. With `withLogging(false)` then `logger(x)`, x wins. `withLogging(true)` leaves `logger`
     * untouched, so a null logger becomes `DebugLog` at `initialize`.
     */
    fun withLogging(useLog: Boolean) = apply {
        if (useLog)
            Log.w("Gallero SDK", "Logging enabled in non-debug build, consider switching it off")
        this.useLog = useLog
        if (!useLog)
            logger = StubLogger()
    }

    /**
     * `apply()` writes to disk asynchronously, and the key stays set across app launches until
     * something overwrites it.
     */
    fun license(application: Application, license: String) = apply {
        with(PreferenceManager.getDefaultSharedPreferences(application)) {
            edit().putString("GALLERO_SDK_LICENSE_KEY", license).apply()
        }
    }

    fun ocrBlobsPath(application: Application, ocrBlobsPath: String) = apply {
        with(PreferenceManager.getDefaultSharedPreferences(application)) {
            edit().putString("GALLERO_SDK_OCR_BLOBS_PATH", ocrBlobsPath).apply()
        }
    }

    fun prepareOCRLanguagesBlobs(prepareBlobs: Boolean) = apply {
        prepareOCRLanguagesBlobs = prepareBlobs
    }

    fun prepareMRZBlobs(prepareBlobs: Boolean) = apply {
        prepareMRZBlobs = prepareBlobs
    }

    fun prepareChequeBlobs(prepareBlobs: Boolean) = apply {
        prepareChequeBlobs = prepareBlobs
    }

    fun preparePayFormBlobs(prepareBlobs: Boolean) = apply {
        preparePayFormBlobs = prepareBlobs
    }

    fun initialize(application: Application) {
        // The logger is chosen in this order: an explicit `logger`, then `DebugLog` when `useLog`
        // is true, otherwise `StubLogger`.
        var loggerImpl = logger
        if (loggerImpl == null) {
            loggerImpl = if (useLog) DebugLog(application) else StubLogger()
        }
        // Initialize shared logger instance of the library.
        LoggerProvider.setLogger(loggerImpl)
        // `init` must run before `getInstance`, which returns the manager it set up.
        SapManagerHolder.init(application)

        val manager = SapManagerHolder.getInstance()

        val isLicenseActive = manager.isLicenseActive

        val message =
                "GalleroSDK license is " + if (isLicenseActive) "valid." else "not valid or expired."
        LoggerProvider.getLogger().i("GalleroSDKInitializer", message)

        // This is set even when the license is not active, because an inactive license only
        // changes the log message.
        initialized = true

        prepareBlobs(application)
    }

    private fun prepareBlobs(application: Application) {
        // `SERIAL_EXECUTOR` runs queued tasks one at a time. If `initialize` is called repeatedly,
        // the blob tasks run one after another rather than in parallel.
        PrepareBlobsTask(
                application, prepareOCRLanguagesBlobs,
                prepareMRZBlobs,
                prepareChequeBlobs,
                preparePayFormBlobs
        ).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
    }

    inner class PrepareBlobsTask(
            val application: Application,
            val prepareOCRLanguagesBlobs: Boolean,
            val prepareMRZBlobs: Boolean,
            val prepareChequeBlobs: Boolean,
            val preparePayFormBlobs: Boolean
    ) : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            // Blobs missing from the assets are logged, as the SDK logs its other storage errors.
            try {
                // A fresh `GalleroSDK` is built on the background thread for each task run.
                val galleroSDK = GalleroSDK(application)
                val galleroSDKBlobManager = galleroSDK.blobManager()
                val blobFactory = galleroSDK.blobFactory()
                // Each group fetches only the blobs that `isBlobAvailable` reports as missing, and
                // it fetches them in list order.
                if (prepareOCRLanguagesBlobs) {
                    val blobs = ArrayList<Blob>()
                    blobs.addAll(blobFactory.ocrLanguageBlobs())
                    blobs.forEach { blob ->
                        if (!galleroSDKBlobManager.isBlobAvailable(blob)) {
                            galleroSDKBlobManager.fetch(blob)
                        }
                    }
                }
                if (prepareMRZBlobs) {
                    val blobs = ArrayList<Blob>()
                    blobs.add(blobFactory.mrzTraineddataBlob())
                    blobs.add(blobFactory.mrzCascadeBlob())
                    blobs.forEach { blob ->
                        if (!galleroSDKBlobManager.isBlobAvailable(blob)) {
                            galleroSDKBlobManager.fetch(blob)
                        }
                    }
                }
                if (prepareChequeBlobs) {
                    val blobs = ArrayList<Blob>()
                    blobs.add(blobFactory.chequeOCRATraineddataBlob())
                    blobs.add(blobFactory.chequeMICRTraineddataBlob())
                    blobs.forEach { blob ->
                        if (!galleroSDKBlobManager.isBlobAvailable(blob)) {
                            galleroSDKBlobManager.fetch(blob)
                        }
                    }
                }
                if (preparePayFormBlobs) {
                    val blobs = ArrayList<Blob>()
                    blobs.add(blobFactory.bankDataBlob())
                    blobs.forEach { blob ->
                        if (!galleroSDKBlobManager.isBlobAvailable(blob)) {
                            galleroSDKBlobManager.fetch(blob)
                        }
                    }
                }
            } catch (e: IOException) {
                LoggerProvider.getLogger().logException(e)
            }
            // There is no `onPostExecute`, so nothing is told when fetching ends or fails.
            return null
        }
    }

    fun documentDraftExtractor(extractor: DocumentDraftExtractor) = apply {
        // This sets a process-wide override on GalleroSdkModule rather than state of this
        // initializer.
        GalleroSdkModule.draftExtractorOverride = extractor
    }

    fun unreferencedSourcesProvider(provider: UnreferencedSourcesProvider) = apply {
        GalleroSdkModule.sourcesProviderOverride = provider
    }

    /**
     * Only the path string is stored. `SdkStorageModule` picks `CustomPageStorage` as soon as this
     * key exists, and no code shown here removes the key.
     */
    fun sdkFilesDirectory(application: Application, sdkFilesDirectory: File) = apply {
        with(PreferenceManager.getDefaultSharedPreferences(application)) {
            edit().putString("CUSTOM_SDK_FILES_PATH", sdkFilesDirectory.path).apply()
        }
    }

    fun logger(logger: Logger) = apply {
        this.logger = logger
    }

    /**
     * This writes a static field on `GalleroSdkModule`, so the last call in the process wins.
     */
    fun useBarcodeDetector(barcodeDetector: GalleroBarcodeDetector.BarcodeDetectorType) = apply {
        GalleroSdkModule.barcodeDetectorType = barcodeDetector
    }

    fun usePageStorageSettings(pageStorageSettings: PageStorageSettings) = apply {
        // The settings are read only when `provideStorageSettings` runs. Because that provider is
        // `@Singleton`, settings applied after the first provision in a component are not seen.
        SdkStorageModule.applySettings(pageStorageSettings)
    }
}
