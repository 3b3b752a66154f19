/*
 * Supplies a ChequeScanner to the injection graph. Each get() takes a SapManager and a BlobManager
 * from its two providers and hands them to the module's provideChequeScanner, then rejects a null
 * result. The static create and checkedChequeScanner methods let callers build the factory, or run
 * the module method directly, without an instance.
 */
package net.syvodor.snap.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;

import javax.inject.Provider;

import net.syvodor.snap.blob.BlobManager;
import net.syvodor.snap.chequescanner.ChequeScanner;

public final class ChequeScannerFactory implements Factory<ChequeScanner> {

    private final GalleroSdkModule module;
    private final Provider<SapManager> sapManagerProvider;
    private final Provider<BlobManager> blobManagerProvider;

    public ChequeScannerFactory(GalleroSdkModule module,
                                 Provider<SapManager> sapManagerProvider,
                                 Provider<BlobManager> blobManagerProvider) {
        this.module = module;
        this.sapManagerProvider = sapManagerProvider;
        this.blobManagerProvider = blobManagerProvider;
    }

    @Override
    public ChequeScanner get() {
        // Each call resolves both providers again, so the factory itself caches nothing; the
        // component wraps it in DoubleCheck.provider so the scanner is built once.
        return createChequeScanner();
    }

    public ChequeScanner createChequeScanner() {
        return createChequeScanner(module, sapManagerProvider, blobManagerProvider);
    }

    public static ChequeScanner createChequeScanner(
            GalleroSdkModule module,
            Provider<SapManager> sapManagerProvider,
            Provider<BlobManager> blobManagerProvider) {
        // The providers are resolved here, in the order SapManager then BlobManager, just before
        // the module method runs.
        return checkedChequeScanner(module, sapManagerProvider.get(), blobManagerProvider.get());
    }

    public static ChequeScannerFactory create(
            GalleroSdkModule module,
            Provider<SapManager> sapManagerProvider,
            Provider<BlobManager> blobManagerProvider) {
        return new ChequeScannerFactory(module, sapManagerProvider, blobManagerProvider);
    }

    public static ChequeScanner checkedChequeScanner(
            GalleroSdkModule module, SapManager sapManager, BlobManager blobManager) {
        // Throws NullPointerException with this message when the module returns null, so a null
        // scanner never reaches a consumer.
        return Preconditions.checkNotNull(
                module.provideChequeScanner(sapManager, blobManager),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
