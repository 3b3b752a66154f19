/*
 * Supplies the DocumentMonitor<Page> binding to Dagger from GalleroSdkModule.providePageMonitor,
 * which takes no dependencies. get() goes through the proxy, which turns a null result into a
 * NullPointerException.
 */
package net.syvodor.snap.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.syvodor.snap.entity.Page;
import net.syvodor.snap.process.DocumentMonitor;

public final class PageMonitorFactory implements Factory<DocumentMonitor<Page>> {
  private final GalleroSdkModule module;

  public PageMonitorFactory(GalleroSdkModule module) {
    this.module = module;
  }

  @Override
  public DocumentMonitor<Page> get() {
    // Nothing is cached, so every call asks the module again.
    return providePageMonitor(module);
  }

  public static PageMonitorFactory create(GalleroSdkModule module) {
    return new PageMonitorFactory(module);
  }

  public static DocumentMonitor<Page> proxyProvidePageMonitor(GalleroSdkModule instance) {
    return Preconditions.checkNotNull(
        instance.providePageMonitor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DocumentMonitor<Page> providePageMonitor(GalleroSdkModule module) {
    return proxyProvidePageMonitor(module);
  }
}
