/*
 * Builds and holds the SDK's object graph. Builder collects an AndroidModule, a GalleroSdkModule
 * and an SdkStorageModule, and initialize wires factories and providers from them in dependency
 * order. Providers wrapped in DoubleCheck.provider create their object once per component and
 * return that same instance afterwards. The private helper methods and several accessors build
 * fresh objects on every call instead. The constructor is private, so a component can only come
 * from builder() and build().
 */
package net.syvodor.snap.injection;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.barcode.GalleroBarcodeDetector;
import io.gallero.sdk.ocr.OpticalCharacterRecognizer;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.persistence.PageStorageProcessor;
import io.gallero.sdk.persistence.PageStorageProcessor_Factory;
import io.gallero.sdk.persistence.PageStorageSettings;
import io.gallero.sdk.process.PDFRenderer;
import io.gallero.sdk.process.PageProcessor;
import io.gallero.sdk.storage.PageFileStorageFactory;
import io.gallero.sdk.storage.PageStorageFactory;
import io.gallero.sdk.storage.PageStorageSettingsFactory;
import io.gallero.sdk.storage.SdkStorageModule;
import io.gallero.sdk.textorientation.TextOrientationScanner;
import io.gallero.tiffwriter.TIFFWriter;

import javax.inject.Provider;

import net.syvodor.snap.storage.BlobStorage;
import net.syvodor.snap.settings.OcrSettingsFactory;
import net.syvodor.snap.blob.BlobFactory;
import net.syvodor.snap.blob.BlobFactoryCreator;
import net.syvodor.snap.blob.BlobManager;
import net.syvodor.snap.blob.BlobManagerFactory;
import net.syvodor.snap.chequescanner.ChequeScanner;
import net.syvodor.snap.dcscanner.DCScanner;
import net.syvodor.snap.entity.Document;
import net.syvodor.snap.mrzscanner.MRZScanner;
import net.syvodor.snap.payformscanner.PayFormScanner;
import net.syvodor.snap.persistence.BlobStorageFactory;
import net.syvodor.snap.persistence.BlobStoreStrategy;
import net.syvodor.snap.persistence.DocumentStorageFactory;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageFactory;
import net.syvodor.snap.persistence.PageStoreFactory;
import net.syvodor.snap.persistence.PageStoreStrategy;
import net.syvodor.snap.persistence.cleanup.Cleaner;
import net.syvodor.snap.persistence.cleanup.UnreferencedSourcesProvider;
import net.syvodor.snap.process.DocumentMonitor;
import net.syvodor.snap.process.DocumentProcessor;
import net.syvodor.snap.process.TextRecognition;
import net.syvodor.snap.process.compose.ComposerFactory;
import net.syvodor.snap.process.compose.ComposerFactoryBuilder;
import net.syvodor.snap.process.compose.ComposerFactoryProvider;
import net.syvodor.snap.process.compose.ComposerImageFactory;
import net.syvodor.snap.process.compose.CompositeComposerFactory;
import net.syvodor.snap.process.compose.PdfComposerFactory;
import net.syvodor.snap.process.draft.CombinedDocumentDraftExtractor;
import net.syvodor.snap.process.draft.DocumentDraftExtractor;
import net.syvodor.snap.process.draft.MultipleDocumentsDraftExtractor;
import net.syvodor.snap.provision.ImageStorageFactory;
import net.syvodor.snap.provision.ProcessorFactory;
import net.syvodor.snap.util.bitmap.BitmapLruCache;
import net.syvodor.snap.util.bitmap.BitmapLruCache_Factory;
import net.syvodor.snap.util.device.DeviceUtils_Factory;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class GalleroSdkComponent implements SdkComponent {
  // Passed to the factory helpers on every accessor call; build guarantees a module is present,
  // falling back to a default instance.
  private GalleroSdkModule galleroSdkModule;

  private Provider<Context> contextProvider;

  private Provider<SharedPreferences> sharedPreferencesProvider;

  private Provider<Application> applicationProvider;

  private Provider<SapManager> sapManagerProvider;

  private Provider<Resources> resourcesProvider;

  private Provider<ActivityManager> activityManagerProvider;

  // Memoized, so every PageFactory and DocumentProcessor in this component shares one bitmap
  // cache, sized from the memoized ActivityManager.
  private Provider<BitmapLruCache> bitmapLruCacheProvider;

  private DocumentStorageFactory documentStorageFactory;

  private PageStoreFactory pageStoreFactory;

  private ComposerImageFactory composerImageFactory;

  private CompositeComposerFactory compositeComposerFactory;

  private ComposerFactoryBuilder composerFactoryBuilder;

  private DeviceUtils_Factory deviceUtilsFactory;

  private BlobStorageFactory blobStorageFactory;

  private Provider<AssetManager> assetManagerProvider;

  private OcrSettingsFactory ocrSettingsFactory;

  private BlobFactoryCreator blobFactoryProvider;

  // Acts as the Provider<BlobManager> for every scanner provider set up in initialize; it is not
  // wrapped in DoubleCheck here.
  private BlobManagerFactory blobWriterFactory;

  private ImageStorageFactory imageStorageFactory;

  private ComposerFactoryProvider composerFactoryProvider;

  private PdfComposerFactory pdfComposerFactory;

  private Provider<PageStorageSettings> pageStorageSettingsProvider;

  private Provider<PageStorage> pageStorageProvider;

  private PageStorageProcessor_Factory pageStorageProcessorFactory;

  private Provider<PageFileStorage> pageFileStorageProvider;

  private ProcessorFactory textRecognizerProvider;

  private Provider<PayFormScanner> payFormScannerProvider;

  private Provider<GalleroBarcodeDetector> barcodeDetectorProvider;

  // Backs barcodeDetectorDeprecated(), a separate memoized detector of the camera.barcode type
  // alongside barcodeDetectorProvider.
  private Provider<net.syvodor.snap.camera.barcode.GalleroBarcodeDetector> deprecatedBarcodeDetectorProvider;

  private Provider<MRZScanner> mrzScannerProvider;

  private Provider<TextOrientationScanner> textOrientationScannerProvider;

  private Provider<DCScanner> dcScannerProvider;

  private Provider<ChequeScanner> chequeScannerProvider;

  // Reached only from Builder.build, which has already checked that the required modules are
  // present.
  private GalleroSdkComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  // Each call builds a new DocumentStoreStrategy from the shared memoized Context and
  // SharedPreferences, so each caller, such as documentProcessor() or cleaner(), gets its own
  // instance.
  private DocumentStoreStrategy documentStoreStrategy() {
    return new DocumentStoreStrategy(contextProvider.get(), sharedPreferencesProvider.get());
  }

  // Like documentStoreStrategy(), this builds a new instance per call from the memoized
  // Application and SharedPreferences.
  private PageStoreStrategy pageStoreStrategy() {
    return new PageStoreStrategy(applicationProvider.get(), sharedPreferencesProvider.get());
  }

  private ComposerFactory composerFactory() {
    // DoubleCheck.lazy wraps both composer factories so the module resolves only the one it picks.
    // The lazies are created anew on every call, so their caching lasts for one ComposerFactory
    // only.
    return ComposerFactoryFactory.proxyProvideComposerFactory(galleroSdkModule, sapManagerProvider.get(), DoubleCheck.lazy(composerFactoryBuilder), DoubleCheck.lazy(pdfComposerFactory));
  }

  private DocumentMonitor<Document> documentProcessorMonitor() {
    // The monitor gets its own fresh DocumentStoreStrategy, separate from the one passed to the
    // processor in documentProcessor().
    return DocumentProcessorMonitorFactory.proxyProvideDocumentProcessorMonitor(galleroSdkModule, documentStoreStrategy());
  }

  private UnreferencedSourcesProvider unreferencedSourcesProvider() {
    // Built anew per call around a fresh PageStoreStrategy.
    return UnreferencedSourcesProviderFactory.provideUnreferencedSourcesProvider(galleroSdkModule, pageStoreStrategy());
  }

  private PageStorageProcessor pageStorageProcessor() {
    // Uses the memoized page storage and settings, so every PageStorageProcessor made here works
    // on the same storage.
    return new PageStorageProcessor(pageStorageProvider.get(), pageStorageSettingsProvider.get());
  }

  private CombinedDocumentDraftExtractor combinedDocumentDraftExtractor() {
    return new CombinedDocumentDraftExtractor(documentStoreStrategy(), sharedPreferencesProvider.get());
  }

  private MultipleDocumentsDraftExtractor multipleDocumentsDraftExtractor() {
    return new MultipleDocumentsDraftExtractor(sharedPreferencesProvider.get());
  }

  private BlobStoreStrategy blobStoreStrategy() {
    return new BlobStoreStrategy(applicationProvider.get(), sharedPreferencesProvider.get());
  }

  private BlobStorage sdkStorageStrategy() {
    // Used only by blobFactory(), where it is the second constructor argument.
    return new BlobStorage(sharedPreferencesProvider.get());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(builder.androidModule));
    this.sharedPreferencesProvider = DoubleCheck.provider(SharedPreferencesFactory.create(builder.androidModule));
    this.applicationProvider = DoubleCheck.provider(ApplicationFactory.create(builder.androidModule));
    // Memoized, so one SapManager serves every feature check and scanner choice within this
    // component.
    this.sapManagerProvider = DoubleCheck.provider(SapManagerFactory.create(builder.galleroSdkModule, applicationProvider));
    // Read from the builder after build has put in a default module if none was set.
    this.galleroSdkModule = builder.galleroSdkModule;
    this.resourcesProvider = DoubleCheck.provider(ResourcesFactory.create(builder.androidModule));
    this.activityManagerProvider = DoubleCheck.provider(ActivityManagerFactory.create(builder.androidModule));
    this.bitmapLruCacheProvider = DoubleCheck.provider(BitmapLruCache_Factory.create(activityManagerProvider));
    this.documentStorageFactory = DocumentStorageFactory.create(contextProvider, sharedPreferencesProvider);
    this.pageStoreFactory = PageStoreFactory.create(applicationProvider, sharedPreferencesProvider);
    this.composerImageFactory = ComposerImageFactory.create(documentStorageFactory, pageStoreFactory);
    this.compositeComposerFactory = CompositeComposerFactory.create(documentStorageFactory, pageStoreFactory);
    this.composerFactoryBuilder = ComposerFactoryBuilder.create(composerImageFactory, compositeComposerFactory);
    this.deviceUtilsFactory = DeviceUtils_Factory.create(contextProvider);
    this.blobStorageFactory = BlobStorageFactory.create(applicationProvider, sharedPreferencesProvider);
    this.assetManagerProvider = DoubleCheck.provider(AssetManagerFactory.create(builder.androidModule));
    this.ocrSettingsFactory = OcrSettingsFactory.create(sharedPreferencesProvider);
    this.blobFactoryProvider = BlobFactoryCreator.create(blobStorageFactory, ocrSettingsFactory, assetManagerProvider);
    // This factory, not blobManger(), is the BlobManager source for the scanner providers further
    // down.
    this.blobWriterFactory = BlobManagerFactory.create(blobStorageFactory, assetManagerProvider, blobFactoryProvider);
    this.imageStorageFactory = ImageStorageFactory.create(contextProvider, documentStorageFactory, pageStoreFactory, blobStorageFactory);
    this.composerFactoryProvider = ComposerFactoryProvider.create(documentStorageFactory, blobWriterFactory, imageStorageFactory, composerImageFactory, sapManagerProvider);
    this.pdfComposerFactory = PdfComposerFactory.create(deviceUtilsFactory, composerFactoryProvider, composerImageFactory, compositeComposerFactory);
    this.pageStorageSettingsProvider = DoubleCheck.provider(PageStorageSettingsFactory.create(builder.sdkStorageModule));
    this.pageStorageProvider = DoubleCheck.provider(PageStorageFactory.create(builder.sdkStorageModule, pageStorageSettingsProvider));
    // Left unmemoized and handed to the file-storage factory, while the storage and its settings
    // above are memoized and shared.
    this.pageStorageProcessorFactory = PageStorageProcessor_Factory.create(pageStorageProvider, pageStorageSettingsProvider);
    this.pageFileStorageProvider = DoubleCheck.provider(PageFileStorageFactory.create(builder.sdkStorageModule, pageStorageProcessorFactory, pageStorageProvider));
    // Passed later to textRecognition() through DoubleCheck.lazy, so it is resolved only when the
    // module picks the full recognizer.
    this.textRecognizerProvider = ProcessorFactory.create(sapManagerProvider, imageStorageFactory, documentStorageFactory, composerImageFactory, blobStorageFactory, pageStoreFactory);
    // Every scanner and detector provider is memoized, so the module picks an implementation once,
    // on the first get. Later changes to the module's static fields or to SapManager feature state
    // do not affect this component.
    this.payFormScannerProvider = DoubleCheck.provider(PayFormScannerFactory.create(builder.galleroSdkModule, sapManagerProvider, blobWriterFactory));
    this.barcodeDetectorProvider = DoubleCheck.provider(BarcodeDetectorFactory.create(builder.galleroSdkModule, contextProvider));
    this.deprecatedBarcodeDetectorProvider = DoubleCheck.provider(DeprecatedBarcodeDetectorFactory.create(builder.galleroSdkModule, contextProvider));
    this.mrzScannerProvider = DoubleCheck.provider(MRZScannerFactory.create(builder.galleroSdkModule, sapManagerProvider, blobWriterFactory));
    this.textOrientationScannerProvider = DoubleCheck.provider(TextOrientationScannerFactory.create(builder.galleroSdkModule, sapManagerProvider, blobWriterFactory));
    this.dcScannerProvider = DoubleCheck.provider(DCScannerFactory.create(builder.galleroSdkModule, sapManagerProvider, blobWriterFactory));
    this.chequeScannerProvider = DoubleCheck.provider(ChequeScannerFactory.create(builder.galleroSdkModule, sapManagerProvider, blobWriterFactory));
  }

  @Override
  public SapManager sapManager() {
    return sapManagerProvider.get();
  }

  @Override
  public DocumentProcessor documentProcessor() {
    // Builds a whole new processor on every call, with fresh strategies, ComposerFactory, monitor
    // and Cleaner. Only SapManager, Resources and the bitmap cache are shared across calls.
    return DocumentProcessorFactory.proxyProvideDocumentProcessor(galleroSdkModule, sapManagerProvider.get(), documentStoreStrategy(), pageStoreStrategy(), resourcesProvider.get(), bitmapLruCacheProvider.get(), composerFactory(), documentProcessorMonitor(), cleaner());
  }

  @Override
  public PageProcessor pageProcessor() {
    // Shares the memoized PageFileStorage, so every PageProcessor works on the same file storage.
    return PageProcessorFactory.proxyProvidePageProcessor(galleroSdkModule, contextProvider.get(), pageFileStorageProvider.get());
  }

  @Override
  public TextRecognition textRecognition() {
    // The recognizer factory is wrapped lazily, so it is asked for an object only if the module
    // chooses it.
    return TextRecognizerFactory.provideTextRecognizer(galleroSdkModule, sapManagerProvider.get(), DoubleCheck.lazy(textRecognizerProvider));
  }

  @Override
  public PDFRenderer pdfRenderer() {
    // Calls documentProcessor() and cleaner() directly, so the renderer gets its own processor and
    // a Cleaner separate from the one inside that processor.
    return PdfRendererFactory.providePdfRenderer(galleroSdkModule, contextProvider.get(), documentDraftExtractor(), pageFactory(), documentProcessor(), pageFileStorageProvider.get(), cleaner());
  }

  @Override
  public OpticalCharacterRecognizer ocrRecogniser() {
    // Builds a fresh TextRecognition through textRecognition() and a fresh BlobManager through
    // blobManger(), rather than using the memoized scanner path.
    return OpticalCharacterRecognizerFactory.provideOpticalCharacterRecognizer(galleroSdkModule, sapManagerProvider.get(), textRecognition(), pageFactory(), blobManger(), pageFileStorageProvider.get());
  }

  @Override
  public Cleaner cleaner() {
    // The cleaner directory comes from a module helper, and the PageStorageProcessor shares the
    // memoized page storage with pageProcessor() and the storage accessors.
    return new Cleaner(unreferencedSourcesProvider(), pageStoreStrategy(), documentStoreStrategy(), CleanerDirectoryFactory.provideCleanerDirectory(galleroSdkModule), pageStorageProcessor());
  }

  @Override
  public DocumentDraftExtractor documentDraftExtractor() {
    // The draft extractors are built fresh each call; the module may ignore them when its static
    // override is set.
    return DocumentDraftExtractorFactory.proxyProvideDocumentDraftExtractor(galleroSdkModule, combinedDocumentDraftExtractor(), multipleDocumentsDraftExtractor());
  }

  @Override
  public PageFactory pageFactory() {
    return new PageFactory(bitmapLruCacheProvider.get(), pageStoreStrategy());
  }

  @Override
  public BlobManager blobManger() {
    // Creates a BlobManager separate from the one the scanner providers get through
    // blobWriterFactory, with a fresh BlobFactory from blobFactory().
    return new BlobManager(blobStoreStrategy(), assetManagerProvider.get(), blobFactory());
  }

  @Override
  public BlobFactory blobFactory() {
    // New per call, each with its own BlobStoreStrategy and BlobStorage over the shared
    // SharedPreferences.
    return new BlobFactory(blobStoreStrategy(), sdkStorageStrategy(), assetManagerProvider.get());
  }

  @Override
  public PayFormScanner payFormScanner() {
    // Returns the same PayFormScanner on every call within a component, because the provider is
    // memoized.
    return payFormScannerProvider.get();
  }

  @Override
  public GalleroBarcodeDetector barcodeDetector() {
    return barcodeDetectorProvider.get();
  }

  @Override
  public net.syvodor.snap.camera.barcode.GalleroBarcodeDetector barcodeDetectorDeprecated() {
    // Memoized separately from barcodeDetector(), so each type is created at most once per
    // component.
    return deprecatedBarcodeDetectorProvider.get();
  }

  @Override
  public MRZScanner mrzScanner() {
    return mrzScannerProvider.get();
  }

  @Override
  public TextOrientationScanner textOrientationScanner() {
    return textOrientationScannerProvider.get();
  }

  @Override
  public DCScanner dcScanner() {
    return dcScannerProvider.get();
  }

  @Override
  public TIFFWriter tiffWriter() {
    // A new TIFFWriter per call; nothing is cached.
    return TiffWriterFactory.provideTiffWriter(galleroSdkModule);
  }

  @Override
  public ChequeScanner chequeScanner() {
    // Goes through the memoized ChequeScannerFactory, so repeated calls return one scanner per
    // component.
    return chequeScannerProvider.get();
  }

  @Override
  public PageStorage providePageStorage() {
    // This and the two accessors below expose the memoized storage objects, so callers share the
    // instances that the page and PDF processors use.
    return pageStorageProvider.get();
  }

  @Override
  public PageStorageSettings providePageStorageSettings() {
    return pageStorageSettingsProvider.get();
  }

  @Override
  public PageFileStorage providePageFileStorage() {
    return pageFileStorageProvider.get();
  }

  @Override
  public Context provideContext() {
    return contextProvider.get();
  }

  @Override
  public Application provideApplication() {
    return applicationProvider.get();
  }

  // Each setter rejects null with NullPointerException and returns the builder for chaining;
  // calling a setter again replaces the earlier module.
  public static final class Builder {
    private AndroidModule androidModule;

    private GalleroSdkModule galleroSdkModule;

    private SdkStorageModule sdkStorageModule;

    private Builder() {
    }

    public SdkComponent build() {
      // AndroidModule and SdkStorageModule are required, and either one missing raises
      // IllegalStateException naming that module's class.
      if (androidModule == null) {
        throw new IllegalStateException(AndroidModule.class.getCanonicalName() + " must be set");
      }
      if (galleroSdkModule == null) {
        // The default is stored in the builder itself, so building again from the same builder
        // reuses this module instance.
        this.galleroSdkModule = new GalleroSdkModule();
      }
      if (sdkStorageModule == null) {
        throw new IllegalStateException(SdkStorageModule.class.getCanonicalName() + " must be set");
      }
      // The new component copies the modules during construction, so setter calls after this do
      // not affect it.
      return new GalleroSdkComponent(this);
    }

    public Builder androidModule(AndroidModule androidModule) {
      this.androidModule = Preconditions.checkNotNull(androidModule);
      return this;
    }

    public Builder galleroSdkModule(GalleroSdkModule galleroSdkModule) {
      this.galleroSdkModule = Preconditions.checkNotNull(galleroSdkModule);
      return this;
    }

    public Builder sdkStorageModule(SdkStorageModule sdkStorageModule) {
      this.sdkStorageModule = Preconditions.checkNotNull(sdkStorageModule);
      return this;
    }
  }
}
