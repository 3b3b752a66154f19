/*
 * Exposes shared services to the UI-level components. PageStorage, PageStorageSettings,
 * PageFileStorage, Cleaner, BlobManager, BlobFactory, Context and Application come from a supplied
 * SdkComponent, and the two RxJava schedulers come from an RXModule. Nothing is cached here: each
 * accessor asks the underlying object again on every call. The Builder requires the SdkComponent
 * and creates a default RXModule when none is given.
 */
package io.gallero.sdk.ui.di.components;

import android.app.Application;
import android.content.Context;

import dagger.internal.Preconditions;

import io.reactivex.Scheduler;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.persistence.PageStorageSettings;
import io.gallero.sdk.ui.di.modules.RXModule;
import io.gallero.sdk.ui.di.modules.RXModule_ProvideBackgroundTaskScheduler$gallero_sdk_ui_releaseFactory;
import io.gallero.sdk.ui.di.modules.RXModule_ProvideUiScheduler$gallero_sdk_ui_releaseFactory;

import net.syvodor.snap.blob.BlobFactory;
import net.syvodor.snap.blob.BlobManager;
import net.syvodor.snap.injection.SdkComponent;
import net.syvodor.snap.persistence.cleanup.Cleaner;

public final class DaggerSDKUIComponent implements SDKUIComponent {
  private RXModule rXModule;

  private SdkComponent sdkComponent;

  private DaggerSDKUIComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Copies the Builder's references, so later setter calls on that Builder do not change this
    // component.
    this.rXModule = builder.rXModule;
    this.sdkComponent = builder.sdkComponent;
  }

  @Override
  public Scheduler provideBackgroundTaskScheduler() {
    // Calls the RXModule's provider method through the factory's static proxy on every call.
    // Whether the same Scheduler comes back each time depends on RXModule.
    return RXModule_ProvideBackgroundTaskScheduler$gallero_sdk_ui_releaseFactory.proxyProvideBackgroundTaskScheduler$gallero_sdk_ui_release(rXModule);
  }

  @Override
  public Scheduler provideUiScheduler() {
    return RXModule_ProvideUiScheduler$gallero_sdk_ui_releaseFactory.proxyProvideUiScheduler$gallero_sdk_ui_release(rXModule);
  }

  @Override
  public PageStorage pageStorage() {
    // Each SdkComponent accessor result is null-checked. A null throws NullPointerException with
    // this message at this call, rather than later where the value is used.
    return Preconditions.checkNotNull(
        sdkComponent.providePageStorage(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public PageStorageSettings pageStorageSettings() {
    return Preconditions.checkNotNull(
        sdkComponent.providePageStorageSettings(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public PageFileStorage pageFileStorage() {
    return Preconditions.checkNotNull(
        sdkComponent.providePageFileStorage(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public Cleaner provideCleaner() {
    return Preconditions.checkNotNull(
        sdkComponent.cleaner(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public BlobManager blobManager() {
    return Preconditions.checkNotNull(
        sdkComponent.blobManger(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public BlobFactory blobFactory() {
    return Preconditions.checkNotNull(
        sdkComponent.blobFactory(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public Context provideContext() {
    return Preconditions.checkNotNull(
        sdkComponent.provideContext(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public Application provideApplication() {
    return Preconditions.checkNotNull(
        sdkComponent.provideApplication(),
        "Cannot return null from a non-@Nullable component method");
  }

  public static final class Builder {
    private RXModule rXModule;

    private SdkComponent sdkComponent;

    private Builder() {
    }

    public SDKUIComponent build() {
      // rXModule is optional, unlike sdkComponent. A missing one is filled with a new RXModule and
      // stored back in the Builder, so a second build() on the same Builder reuses that module.
      if (rXModule == null) {
        this.rXModule = new RXModule();
      }
      if (sdkComponent == null) {
        throw new IllegalStateException(SdkComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerSDKUIComponent(this);
    }

    public Builder rXModule(RXModule rXModule) {
      // Passing null throws NullPointerException here; to get the default module, leave this
      // setter uncalled.
      this.rXModule = Preconditions.checkNotNull(rXModule);
      return this;
    }

    public Builder sdkComponent(SdkComponent sdkComponent) {
      this.sdkComponent = Preconditions.checkNotNull(sdkComponent);
      return this;
    }
  }
}
