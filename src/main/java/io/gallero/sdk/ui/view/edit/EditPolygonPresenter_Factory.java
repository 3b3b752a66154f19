/*
 * Builds EditPolygonPresenter instances for Dagger from a PageProcessor, a PageFileStorage, a
 * Navigator and two RxJava Schedulers. get defers to provideInstance, which asks each provider for
 * a value on every call and passes the five results, in declaration order, to the presenter's
 * constructor; newEditPolygonPresenter skips the providers for callers holding ready values.
 */
package io.gallero.sdk.ui.view.edit;

import dagger.internal.Factory;

import io.reactivex.Scheduler;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.process.PageProcessor;
import io.gallero.sdk.ui.utils.navigator.Navigator;

import javax.inject.Provider;

public final class EditPolygonPresenter_Factory implements Factory<EditPolygonPresenter> {
  private final Provider<PageProcessor> pageProcessorProvider;

  private final Provider<PageFileStorage> pageFileStorageProvider;

  private final Provider<Navigator> navigatorProvider;

  /**
   * Same type as uiSchedulerProvider, so a swapped argument still compiles; keep background before
   * UI in each parameter list here.
   */
  private final Provider<Scheduler> backgroundTaskSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  public EditPolygonPresenter_Factory(Provider<PageProcessor> pageProcessorProvider,
      Provider<PageFileStorage> pageFileStorageProvider, Provider<Navigator> navigatorProvider,
      Provider<Scheduler> backgroundTaskSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    this.pageProcessorProvider = pageProcessorProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
    this.navigatorProvider = navigatorProvider;
    this.backgroundTaskSchedulerProvider = backgroundTaskSchedulerProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
  }

  @Override
  public EditPolygonPresenter get() {
    // Every call yields a new presenter, with dependencies fetched again from the providers.
    return provideInstance(pageProcessorProvider, pageFileStorageProvider, navigatorProvider, backgroundTaskSchedulerProvider, uiSchedulerProvider);
  }

  public static EditPolygonPresenter provideInstance(Provider<PageProcessor> pageProcessorProvider,
      Provider<PageFileStorage> pageFileStorageProvider, Provider<Navigator> navigatorProvider,
      Provider<Scheduler> backgroundTaskSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    // Resolution follows argument order, page processor first and UI scheduler last.
    return new EditPolygonPresenter(pageProcessorProvider.get(), pageFileStorageProvider.get(), navigatorProvider.get(), backgroundTaskSchedulerProvider.get(), uiSchedulerProvider.get());
  }

  public static EditPolygonPresenter_Factory create(
      Provider<PageProcessor> pageProcessorProvider,
      Provider<PageFileStorage> pageFileStorageProvider, Provider<Navigator> navigatorProvider,
      Provider<Scheduler> backgroundTaskSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    // Only stores the providers; no dependency is resolved until get runs.
    return new EditPolygonPresenter_Factory(pageProcessorProvider, pageFileStorageProvider, navigatorProvider, backgroundTaskSchedulerProvider, uiSchedulerProvider);
  }

  public static EditPolygonPresenter newEditPolygonPresenter(PageProcessor pageProcessor,
      PageFileStorage pageFileStorage, Navigator navigator, Scheduler backgroundTaskScheduler,
      Scheduler uiScheduler) {
    return new EditPolygonPresenter(pageProcessor, pageFileStorage, navigator, backgroundTaskScheduler, uiScheduler);
  }
}
