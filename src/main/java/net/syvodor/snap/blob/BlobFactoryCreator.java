/*
 * Dagger-style Factory that builds BlobFactory from three Providers. Every get() or
 * createBlobFactory() call asks each provider again and returns a new BlobFactory, so any sharing
 * of instances depends on the providers. create wraps the providers, and newBlobFactory skips them
 * and takes ready instances.
 */
package net.syvodor.snap.blob;

import android.content.res.AssetManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.syvodor.snap.persistence.BlobStoreStrategy;
import net.syvodor.snap.storage.BlobStorage;

public final class BlobFactoryCreator implements Factory<BlobFactory> {
  private final Provider<BlobStoreStrategy> blobStoreStrategyProvider;

  private final Provider<BlobStorage> blobsStorageProvider;

  private final Provider<AssetManager> assetManagerProvider;

  /**
   * Delegates to createBlobFactory, so get() yields a fresh instance on each call.
   */
  @Override public BlobFactory get() {
    return createBlobFactory();
  }

  public BlobFactoryCreator(Provider<BlobStoreStrategy> blobStoreStrategyProvider,
      Provider<BlobStorage> blobsStorageProvider,
      Provider<AssetManager> assetManagerProvider) {
    this.blobStoreStrategyProvider = blobStoreStrategyProvider;
    this.blobsStorageProvider = blobsStorageProvider;
    this.assetManagerProvider = assetManagerProvider;
  }

  public BlobFactory createBlobFactory() {
    return provideBlobFactory(blobStoreStrategyProvider, blobsStorageProvider, assetManagerProvider);
  }

  /**
   * Providers are resolved in the order of the BlobFactory constructor parameters; any change to
   * that constructor must be mirrored here and in newBlobFactory.
   */
  public static BlobFactory provideBlobFactory(Provider<BlobStoreStrategy> blobStoreStrategyProvider,
      Provider<BlobStorage> blobsStorageProvider,
      Provider<AssetManager> assetManagerProvider) {
    return new BlobFactory(
      blobStoreStrategyProvider.get(), 
      blobsStorageProvider.get(), 
      assetManagerProvider.get());
  }

  public static BlobFactoryCreator create(Provider<BlobStoreStrategy> blobStoreStrategyProvider,
      Provider<BlobStorage> blobsStorageProvider,
      Provider<AssetManager> assetManagerProvider) {
    return new BlobFactoryCreator(blobStoreStrategyProvider, blobsStorageProvider, assetManagerProvider);
  }

  /**
   * Builds directly from instances for callers that already hold the dependencies.
   */
  public static BlobFactory newBlobFactory(BlobStoreStrategy blobStoreStrategy,
      BlobStorage blobsStorage,
      AssetManager assetManager) {
    return new BlobFactory(blobStoreStrategy, blobsStorage, assetManager);
  }
}
