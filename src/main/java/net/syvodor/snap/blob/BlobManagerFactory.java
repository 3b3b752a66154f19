/*
 * Dagger-style Factory for BlobManager. Each get() or createBlobManager() call resolves the three
 * Providers again and constructs a new BlobManager, so this class caches nothing. create wraps a
 * set of providers, and newBlobManager builds from instances a caller already has.
 */
package net.syvodor.snap.blob;

import android.content.res.AssetManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.syvodor.snap.persistence.BlobStoreStrategy;

public final class BlobManagerFactory implements Factory<BlobManager> {
  private final Provider<BlobStoreStrategy> blobStoreStrategyProvider;

  private final Provider<AssetManager> assetManagerProvider;

  private final Provider<BlobFactory> blobFactoryProvider;

  /**
   * Delegates to createBlobManager; each call yields a new instance.
   */
  @Override public BlobManager get() {
    return createBlobManager();
  }

  public BlobManagerFactory(Provider<BlobStoreStrategy> blobStoreStrategyProvider,
      Provider<AssetManager> assetManagerProvider,
      Provider<BlobFactory> blobFactoryProvider) {
    this.blobStoreStrategyProvider = blobStoreStrategyProvider;
    this.assetManagerProvider = assetManagerProvider;
    this.blobFactoryProvider = blobFactoryProvider;
  }

  public BlobManager createBlobManager() {
    return provideBlobManager(blobStoreStrategyProvider, assetManagerProvider, blobFactoryProvider);
  }

  /**
   * Provider order follows the BlobManager constructor (store strategy, asset manager, blob
   * factory); keep both in step.
   */
  public static BlobManager provideBlobManager(Provider<BlobStoreStrategy> blobStoreStrategyProvider,
      Provider<AssetManager> assetManagerProvider,
      Provider<BlobFactory> blobFactoryProvider) {
    return new BlobManager(
      blobStoreStrategyProvider.get(), 
      assetManagerProvider.get(), 
      blobFactoryProvider.get());
  }

  public static BlobManagerFactory create(Provider<BlobStoreStrategy> blobStoreStrategyProvider,
      Provider<AssetManager> assetManagerProvider,
      Provider<BlobFactory> blobFactoryProvider) {
    return new BlobManagerFactory(blobStoreStrategyProvider, assetManagerProvider, blobFactoryProvider);
  }

  /**
   * Builds without providers, for callers holding the dependencies directly.
   */
  public static BlobManager newBlobManager(BlobStoreStrategy blobStoreStrategy,
      AssetManager assetManager,
      BlobFactory blobFactory) {
    return new BlobManager(blobStoreStrategy, assetManager, blobFactory);
  }
}
