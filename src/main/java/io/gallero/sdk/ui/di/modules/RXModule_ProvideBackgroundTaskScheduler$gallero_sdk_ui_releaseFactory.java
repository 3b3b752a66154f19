/*
 * Exposes the RXModule background task scheduler as a Factory: get goes through provideInstance to
 * the proxy, which asks the module on each call. A null scheduler from the module raises
 * NullPointerException with the given message. Because no caching happens here, whether callers
 * share one Scheduler depends on what the module returns.
 */
package io.gallero.sdk.ui.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

public final class RXModule_ProvideBackgroundTaskScheduler$gallero_sdk_ui_releaseFactory implements Factory<Scheduler> {
  private final RXModule module;

  public RXModule_ProvideBackgroundTaskScheduler$gallero_sdk_ui_releaseFactory(RXModule module) {
    this.module = module;
  }

  @Override
  public Scheduler get() {
    return provideInstance(module);
  }

  public static Scheduler provideInstance(RXModule module) {
    return proxyProvideBackgroundTaskScheduler$gallero_sdk_ui_release(module);
  }

  public static RXModule_ProvideBackgroundTaskScheduler$gallero_sdk_ui_releaseFactory create(
      RXModule module) {
    return new RXModule_ProvideBackgroundTaskScheduler$gallero_sdk_ui_releaseFactory(module);
  }

  public static Scheduler proxyProvideBackgroundTaskScheduler$gallero_sdk_ui_release(
      RXModule instance) {
    // The module method is called afresh on each get, so this class adds no memoization.
    return Preconditions.checkNotNull(instance.provideBackgroundTaskScheduler$gallero_sdk_ui_release(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
