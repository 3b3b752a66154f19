/*
 * Dagger factory that asks SdkStorageModule for PageStorageSettings. It has no other dependencies,
 * and each get() calls the module again and rejects a null result.
 */
package io.gallero.sdk.storage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.PageStorageSettings;

public final class PageStorageSettingsFactory
    implements Factory<PageStorageSettings> {
  private final SdkStorageModule module;

  public PageStorageSettingsFactory(SdkStorageModule module) {
    this.module = module;
  }

  @Override
  public PageStorageSettings get() {
    return providePageStorageSettings(module);
  }

  public static PageStorageSettings providePageStorageSettings(SdkStorageModule module) {
    return proxyProvidePageStorageSettings(module);
  }

  public static PageStorageSettingsFactory create(SdkStorageModule module) {
    return new PageStorageSettingsFactory(module);
  }

  public static PageStorageSettings proxyProvidePageStorageSettings(SdkStorageModule instance) {
    // Calls the module's provideStorageSettings; a null return throws a NullPointerException with
    // the given message.
    return Preconditions.checkNotNull(instance.provideStorageSettings(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
