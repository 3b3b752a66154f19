/*
 * Decides how the SDK's services are built and which implementation each one gets. Many choices
 * share one gate: an optional feature class must be loadable through Class.forName, and SapManager
 * must report a given feature flag. When both hold, the full implementation is returned; otherwise
 * an empty or stub one is. Static fields let outside code choose the barcode engine, or replace
 * the draft extractor and unreferenced-sources provider, before the providers read them.
 */
package net.syvodor.snap.injection;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import dagger.Lazy;
import dagger.Module;
import dagger.Provides;

import io.gallero.sap.SapManager;
import io.gallero.sdk.barcode.GalleroBarcodeDetector;
import io.gallero.sdk.ocr.OpticalCharacterRecognizer;
import io.gallero.sdk.ocr.OpticalCharacterRecognizerImpl;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.process.PDFRenderer;
import io.gallero.sdk.process.PageProcessor;
import io.gallero.sdk.process.GalleroPDFRenderer;
import io.gallero.sdk.textorientation.DefaultTextOrientationScanner;
import io.gallero.sdk.textorientation.StubTextOrientationScanner;
import io.gallero.sdk.textorientation.TextOrientationScanner;
import io.gallero.tiffwriter.TIFFWriter;

import javax.inject.Singleton;

import net.syvodor.snap.blob.BlobManager;
import net.syvodor.snap.camera.barcode.ZXingBarcodeDetector;
import net.syvodor.snap.chequescanner.BlobChequeScanner;
import net.syvodor.snap.chequescanner.ChequeScanner;
import net.syvodor.snap.chequescanner.StubChequeScanner;
import net.syvodor.snap.dcscanner.BlobDcScanner;
import net.syvodor.snap.dcscanner.DCScanner;
import net.syvodor.snap.dcscanner.StubDcScanner;
import net.syvodor.snap.entity.Document;
import net.syvodor.snap.entity.Page;
import net.syvodor.snap.lib.detector.ContourDetector;
import net.syvodor.snap.mrzscanner.BlobMrzScanner;
import net.syvodor.snap.mrzscanner.MRZScanner;
import net.syvodor.snap.mrzscanner.StubMrzScanner;
import net.syvodor.snap.init.SapManagerProvider;
import net.syvodor.snap.payformscanner.BlobPayFormScanner;
import net.syvodor.snap.payformscanner.PayFormScanner;
import net.syvodor.snap.payformscanner.StubPayFormScanner;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageFactory;
import net.syvodor.snap.persistence.PageStoreStrategy;
import net.syvodor.snap.persistence.cleanup.BaseUnreferencedSourcesProvider;
import net.syvodor.snap.persistence.cleanup.Cleaner;
import net.syvodor.snap.persistence.cleanup.UnreferencedSourcesProvider;
import net.syvodor.snap.process.DocumentMonitor;
import net.syvodor.snap.process.DocumentProcessor;
import net.syvodor.snap.process.DocumentProcessorBuilder;
import net.syvodor.snap.process.DocumentProcessorStatus;
import net.syvodor.snap.process.DocumentStoreMonitor;
import net.syvodor.snap.process.PageMonitor;
import net.syvodor.snap.process.ProcessingStatus;
import net.syvodor.snap.process.TextRecognition;
import net.syvodor.snap.process.compose.BaseComposerFactory;
import net.syvodor.snap.process.compose.ComposerFactory;
import net.syvodor.snap.process.compose.ContourPageComposer;
import net.syvodor.snap.process.compose.PageComposer;
import net.syvodor.snap.process.compose.SecondaryComposerFactory;
import net.syvodor.snap.process.draft.CombinedDocumentDraftExtractor;
import net.syvodor.snap.process.draft.CompositeDraftExtractor;
import net.syvodor.snap.process.draft.DocumentDraftExtractor;
import net.syvodor.snap.process.draft.MultipleDocumentsDraftExtractor;
import net.syvodor.snap.provision.DocumentProcessor2;
import net.syvodor.snap.provision.EmptyOcrFactory;
import net.syvodor.snap.provision.EmptyTextRecognizer;
import net.syvodor.snap.provision.LanguageDetector;
import net.syvodor.snap.provision.LanguageResolver;
import net.syvodor.snap.util.bitmap.BitmapLruCache;

@Module
public class GalleroSdkModule {

    /**
     * Read on each provideBarcodeDetector call and defaulting to ZXing. Set it before the
     * component first asks for a detector, since the memoized provider keeps the first result.
     */
    public static GalleroBarcodeDetector.BarcodeDetectorType barcodeDetectorType = GalleroBarcodeDetector.BarcodeDetectorType.ZXing;
    /**
     * Plays the same role for provideDeprecatedBarcodeDetector, independent of
     * barcodeDetectorType.
     */
    public static net.syvodor.snap.camera.barcode.GalleroBarcodeDetector.BarcodeDetectorType deprecatedBarcodeDetectorType =
        net.syvodor.snap.camera.barcode.GalleroBarcodeDetector.BarcodeDetectorType.ZXing;

    /**
     * When non-null, this object is returned in place of a new CompositeDraftExtractor. Being
     * static, it applies to every module instance.
     */
    public static DocumentDraftExtractor draftExtractorOverride;
    /**
     * When non-null, this replaces the BaseUnreferencedSourcesProvider. The same instance is
     * returned on each call, so all users share it.
     */
    public static UnreferencedSourcesProvider sourcesProviderOverride;

    @Provides
    public PageComposer providePageComposer(ContourDetector contourDetector,
                                            PageStoreStrategy pageStoreStrategy,
                                            Resources resources) {
        return new ContourPageComposer(contourDetector, pageStoreStrategy, resources);
    }

    @Provides
    public DocumentMonitor<Page> providePageMonitor() {
        // Unscoped, so each injection gets a new PageMonitor.
        return new PageMonitor();
    }

    @Provides
    public DocumentMonitor<Document> provideDocumentMonitor(DocumentStoreStrategy documentStoreStrategy) {
        return new DocumentStoreMonitor(documentStoreStrategy);
    }

    @Provides
    public ProcessingStatus provideProcessingStatus() {
        return new DocumentProcessorStatus();
    }

    @Provides
    public UnreferencedSourcesProvider provideUnreferencedSourcesProvider(PageStoreStrategy pageStoreStrategy) {
        // The injected PageStoreStrategy is ignored whenever the override is set.
        return sourcesProviderOverride == null ?
                new BaseUnreferencedSourcesProvider(pageStoreStrategy) : sourcesProviderOverride;
    }

    @Provides
    public DocumentDraftExtractor provideDocumentDraftExtractor(CombinedDocumentDraftExtractor combinedDocumentDraftExtractor,
                                                                MultipleDocumentsDraftExtractor multipleDocumentsDraftExtractor) {
        // The two injected extractors are still built by the caller even when the override wins.
        return draftExtractorOverride == null ?
                new CompositeDraftExtractor(combinedDocumentDraftExtractor, multipleDocumentsDraftExtractor) :
                draftExtractorOverride;
    }

    @Provides
    @Singleton
    public SapManager provideSapManager(Application application) {
        // Singleton, so SapManagerProvider is asked once per component; every feature check below
        // goes through the instance it returns.
        return new SapManagerProvider(application).getSapManager();
    }

    @Provides
    public DocumentProcessor provideDocumentProcessor(SapManager sapManager,
                                                      DocumentStoreStrategy documentStoreStrategy,
                                                      PageStoreStrategy pageStoreStrategy,
                                                      Resources resources,
                                                      BitmapLruCache bitmapLruCache,
                                                      ComposerFactory composerFactory,
                                                      DocumentMonitor<Document> documentProcessorMonitor,
                                                      Cleaner cleaner) {
        // All eight collaborators go straight to DocumentProcessorBuilder, and its build() result
        // is returned unscoped.
        return new DocumentProcessorBuilder(sapManager, documentStoreStrategy, pageStoreStrategy, resources,
                bitmapLruCache, composerFactory, documentProcessorMonitor, cleaner).build();
    }

    @Provides
    public ContourDetector provideContourDetector() {
        return new ContourDetector();
    }

    @Deprecated
    @Provides
    @Singleton
    public net.syvodor.snap.camera.barcode.GalleroBarcodeDetector provideDeprecatedBarcodeDetector(Context context) {
        // Evaluated before the condition, so Play Services availability is queried even when the
        // configured type is ZXing.
        int playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // The vision detector is chosen only when the API level is at least JELLY_BEAN_MR1, Play
        // Services report SUCCESS, and the static type asks for GoogleVision. In every other case,
        // ZXing is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && playServicesAvailable == ConnectionResult.SUCCESS &&
            deprecatedBarcodeDetectorType ==
                net.syvodor.snap.camera.barcode.GalleroBarcodeDetector.BarcodeDetectorType.GoogleVision) {
            return new net.syvodor.snap.camera.barcode.GoogleVisionBarcodeDetector(context);
        }
        return new ZXingBarcodeDetector(context);
    }

    @Provides
    @Singleton
    public GalleroBarcodeDetector provideBarcodeDetector(Context context) {
        int playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Same three-part test as the camera.barcode variant, but driven by barcodeDetectorType
        // and returning the io.gallero.sdk classes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && playServicesAvailable == ConnectionResult.SUCCESS &&
            barcodeDetectorType == GalleroBarcodeDetector.BarcodeDetectorType.GoogleVision) {
            return new io.gallero.sdk.barcode.GoogleVisionBarcodeDetector(context);
        }
        return new io.gallero.sdk.barcode.ZXingBarcodeDetector(context);
    }

    @Provides
    public TextRecognition provideTextRecognizer(SapManager sapManager, Lazy<DocumentProcessor2> textRecognizerFactory) {
        // With &&, isFeatureEnabled runs only when the P2 class is present. The Lazy is resolved
        // only on the chosen branch, so no DocumentProcessor2 is built when the gate fails.
        return hasP2Module() && sapManager.isFeatureEnabled(16) ?
                textRecognizerFactory.get() : new EmptyTextRecognizer();
    }

    @Provides
    public LanguageResolver provideLanguageResolver(SapManager sapManager, Lazy<LanguageDetector> languageDetectorProvider) {
        // Same gate as provideTextRecognizer; when it fails, EmptyOcrFactory is returned and the
        // detector is never resolved.
        return hasP2Module() && sapManager.isFeatureEnabled(16) ?
                languageDetectorProvider.get() : new EmptyOcrFactory();
    }

    @Provides
    public ComposerFactory provideComposerFactory(SapManager sapManager,
                                                  Lazy<BaseComposerFactory> baseComposerFactory,
                                                  Lazy<SecondaryComposerFactory> p2ComposerFactory) {
        // Exactly one of the two lazies is resolved, so the composer factory not chosen is never
        // built.
        return hasP2Module() && sapManager.isFeatureEnabled(16) ? p2ComposerFactory.get() : baseComposerFactory.get();
    }

    @Provides
    public PDFRenderer providePdfRenderer(Context context,
                                          DocumentDraftExtractor documentDraftExtractor,
                                          PageFactory pageFactory,
                                          DocumentProcessor documentProcessor,
                                          PageFileStorage pageFileStorage,
                                          Cleaner cleaner) {
        return new GalleroPDFRenderer(context, documentDraftExtractor, pageFactory, documentProcessor, pageFileStorage, cleaner);
    }

    @Provides
    public OpticalCharacterRecognizer provideOpticalCharacterRecognizer(SapManager sapManager,
                                                               TextRecognition textRecognition,
                                                               PageFactory pageFactory,
                                                               BlobManager blobManager,
                                                               PageFileStorage pageFileStorage) {

        // Both branches build the same implementation, and only the recognizer differs. When the
        // gate fails, the injected textRecognition is ignored. provideTextRecognizer uses the same
        // gate, so the two choices agree.
        if (hasP2Module() && sapManager.isFeatureEnabled(16)) {
            return new OpticalCharacterRecognizerImpl(textRecognition, pageFactory, blobManager, pageFileStorage);
        }

        return new OpticalCharacterRecognizerImpl(new EmptyTextRecognizer(),
                pageFactory, blobManager, pageFileStorage);
    }

    @Provides
    @Singleton
    public PayFormScanner providePayFormScanner(SapManager sapManager,
                                                BlobManager blobManager) {
        // The P3 class plus flag 1 selects the blob-backed scanner; otherwise a stub is returned.
        // As a singleton, it is decided once per component.
        return hasP3Module() && sapManager.isFeatureEnabled(1) ?
                new BlobPayFormScanner(blobManager) : new StubPayFormScanner();
    }

    @Provides
    @Singleton
    public MRZScanner provideMrzScanner(SapManager sapManager, BlobManager blobManager) {
        // Same pattern with the P3 class and flag 8192.
        return hasP3Module() && sapManager.isFeatureEnabled(8192) ?
                new BlobMrzScanner(blobManager) : new StubMrzScanner();
    }

    @Provides
    @Singleton
    public TextOrientationScanner provideTextOrientationScanner(SapManager sapManager,
                                                                BlobManager blobManager) {
        // Uses the P2 gate with flag 16, the same test as the recognizer and composer choices.
        return hasP2Module() && sapManager.isFeatureEnabled(16) ?
                new DefaultTextOrientationScanner(blobManager) : new StubTextOrientationScanner();
    }

    @Provides
    @Singleton
    public DCScanner provideDcScanner(SapManager sapManager, BlobManager blobManager) {
        // Gated on the P4 class and flag 16384.
        return hasP4Module() && sapManager.isFeatureEnabled(16384) ?
                new BlobDcScanner(blobManager) : new StubDcScanner();
    }

    @Provides
    public TIFFWriter provideTiffWriter() {
        return new TIFFWriter();
    }

    @Provides
    public PageProcessor providePageProcessor(Context context, PageFileStorage pageFileStorage) {
        return new PageProcessor(context, pageFileStorage);
    }

    @Provides
    @Singleton
    public ChequeScanner provideChequeScanner(SapManager sapManager, BlobManager blobManager) {
        // Gated on the P4 class and flag 2048, so DCScanner and ChequeScanner can differ even with
        // the same class present.
        return hasP4Module() && sapManager.isFeatureEnabled(2048) ?
                new BlobChequeScanner(blobManager) : new StubChequeScanner();
    }

    private boolean hasP2Module() {
        // Only ClassNotFoundException is caught. An error raised while loading or initializing a
        // class that is present still propagates.
        try {
            // Class.forName also initializes the class when found. The lookup is repeated on every
            // call, since nothing caches the result.
            Class.forName("net.syvodor.snap.P2Module");

            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private boolean hasP3Module() {
        // Same presence check as hasP2Module, for the P3 class.
        try {
            Class.forName("net.syvodor.snap.P3Module");

            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private boolean hasP4Module() {
        // Same presence check, for the P4 class.
        try {
            Class.forName("net.syvodor.snap.P4Module");

            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
