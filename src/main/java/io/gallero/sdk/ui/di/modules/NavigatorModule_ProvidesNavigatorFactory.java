/*
 * Adapts NavigatorModule.providesNavigator to a Factory: get passes through provideInstance to the
 * proxy, which calls the module on every call and throws NullPointerException if it returns null.
 * Nothing is cached here; a caller needing one instance must wrap it, as DoubleCheck does in the
 * camera component.
 */
package io.gallero.sdk.ui.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.utils.navigator.Navigator;

public final class NavigatorModule_ProvidesNavigatorFactory implements Factory<Navigator> {
  private final NavigatorModule module;

  public NavigatorModule_ProvidesNavigatorFactory(NavigatorModule module) {
    this.module = module;
  }

  @Override
  public Navigator get() {
    return provideInstance(module);
  }

  public static Navigator provideInstance(NavigatorModule module) {
    return proxyProvidesNavigator(module);
  }

  public static NavigatorModule_ProvidesNavigatorFactory create(NavigatorModule module) {
    return new NavigatorModule_ProvidesNavigatorFactory(module);
  }

  /**
   * The module is stored as given by create, so this is the first place a null module would fail.
   */
  public static Navigator proxyProvidesNavigator(NavigatorModule instance) {
    return Preconditions.checkNotNull(instance.providesNavigator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
