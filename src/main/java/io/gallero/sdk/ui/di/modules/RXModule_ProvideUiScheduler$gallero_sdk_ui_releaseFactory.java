/*
 * Exposes the RXModule UI scheduler as a Factory in the same way: get passes through
 * provideInstance to the proxy, which calls the module each time and rejects a null result with
 * NullPointerException. Nothing is stored but the module, so every get asks the module again.
 */
package io.gallero.sdk.ui.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

public final class RXModule_ProvideUiScheduler$gallero_sdk_ui_releaseFactory implements Factory<Scheduler> {
  private final RXModule module;

  public RXModule_ProvideUiScheduler$gallero_sdk_ui_releaseFactory(RXModule module) {
    this.module = module;
  }

  @Override
  public Scheduler get() {
    return provideInstance(module);
  }

  public static Scheduler provideInstance(RXModule module) {
    return proxyProvideUiScheduler$gallero_sdk_ui_release(module);
  }

  public static RXModule_ProvideUiScheduler$gallero_sdk_ui_releaseFactory create(RXModule module) {
    return new RXModule_ProvideUiScheduler$gallero_sdk_ui_releaseFactory(module);
  }

  public static Scheduler proxyProvideUiScheduler$gallero_sdk_ui_release(RXModule instance) {
    return Preconditions.checkNotNull(instance.provideUiScheduler$gallero_sdk_ui_release(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
