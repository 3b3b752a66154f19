package net.syvodor.snap.injection;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;

import javax.inject.Provider;

/**
 * Dagger factory for GalleroSdkModule.provideSapManager (generated-shape, hand-named like the other SDK
 * factories); each get() asks the module again.
 */
public final class SapManagerFactory implements Factory<SapManager> {
  private final GalleroSdkModule module;

  private final Provider<Application> applicationProvider;

  public SapManagerFactory(GalleroSdkModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SapManager get() {
    return provideSapManager(module, applicationProvider);
  }

  public static SapManagerFactory create(GalleroSdkModule module,
      Provider<Application> applicationProvider) {
    return new SapManagerFactory(module, applicationProvider);
  }

  public static SapManager proxyProvideSapManager(GalleroSdkModule instance,
      Application application) {
    return Preconditions.checkNotNull(instance.provideSapManager(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SapManager provideSapManager(GalleroSdkModule module,
      Provider<Application> applicationProvider) {
    return proxyProvideSapManager(module, applicationProvider.get());
  }
}
