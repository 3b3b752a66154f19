/*
 * Injects an EditPolygonFragment with an EditPolygonPresenter built from a NavigatorModule and an
 * SDKUIComponent. initialize() builds a graph of Provider objects once. Four nested providers each
 * forward to one SDKUIComponent accessor on every get(). The PageProcessor factory consumes the
 * Context and PageFileStorage providers, and the presenter factory consumes those plus the
 * navigator and scheduler providers. The presenter provider is wrapped in DoubleCheck, so every
 * inject() on one component instance hands out the same presenter.
 */
package io.gallero.sdk.ui.di.components;

import android.content.Context;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.process.PageProcessor_Factory;
import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.edit.EditPolygonFragment;
import io.gallero.sdk.ui.view.edit.EditPolygonFragment_MembersInjector;
import io.gallero.sdk.ui.view.edit.EditPolygonPresenter;
import io.gallero.sdk.ui.view.edit.EditPolygonPresenter_Factory;

import javax.inject.Provider;

public final class DaggerEditPolygonComponent implements EditPolygonComponent {
  private PageProcessor_Factory pageProcessorProvider;

  private PageFileStorageProvider pageFileStorageProvider;

  private BackgroundTaskSchedulerProvider provideBackgroundTaskSchedulerProvider;

  private UiSchedulerProvider provideUiSchedulerProvider;

  private ContextProvider provideContextProvider;

  private Provider<Navigator> providesNavigatorProvider;

  private Provider<EditPolygonPresenter> editPolygonPresenterProvider;

  private DaggerEditPolygonComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Order matters: each field must be assigned before a later create() call reads it, because
    // that call receives the value the field holds at that moment. For example, moving the
    // pageProcessorProvider line above these two would pass null for both providers.
    this.provideContextProvider = new ContextProvider(builder.sDKUIComponent);
    this.pageFileStorageProvider = new PageFileStorageProvider(builder.sDKUIComponent);
    this.pageProcessorProvider = PageProcessor_Factory.create(provideContextProvider, pageFileStorageProvider);
    // Only this provider and the presenter provider are DoubleCheck-wrapped. The nested providers
    // ask the SDKUIComponent again on each get().
    this.providesNavigatorProvider = DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(builder.navigatorModule));
    this.provideBackgroundTaskSchedulerProvider = new BackgroundTaskSchedulerProvider(builder.sDKUIComponent);
    this.provideUiSchedulerProvider = new UiSchedulerProvider(builder.sDKUIComponent);
    // The presenter is created on the first inject() and reused afterwards, so a second
    // EditPolygonFragment injected by the same component shares it.
    this.editPolygonPresenterProvider = DoubleCheck.provider(EditPolygonPresenter_Factory.create(pageProcessorProvider, pageFileStorageProvider, providesNavigatorProvider, provideBackgroundTaskSchedulerProvider, provideUiSchedulerProvider));
  }

  @Override
  public void inject(EditPolygonFragment editPolygonFragment) {
    injectEditPolygonFragment(editPolygonFragment);
  }

  @CanIgnoreReturnValue
  private EditPolygonFragment injectEditPolygonFragment(EditPolygonFragment instance) {
    // build() and initialize() never call an SDKUIComponent accessor; the nested providers reach
    // them only inside get(). A null accessor result is therefore reported as NullPointerException
    // after build() has already succeeded.
    EditPolygonFragment_MembersInjector.injectEditPolygonPresenter(instance, editPolygonPresenterProvider.get());
    return instance;
  }

  public static final class Builder {
    private NavigatorModule navigatorModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public EditPolygonComponent build() {
      // A missing NavigatorModule is reported before a missing SDKUIComponent.
      if (navigatorModule == null) {
        throw new IllegalStateException(NavigatorModule.class.getCanonicalName() + " must be set");
      }
      if (sDKUIComponent == null) {
        throw new IllegalStateException(SDKUIComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerEditPolygonComponent(this);
    }

    public Builder navigatorModule(NavigatorModule navigatorModule) {
      this.navigatorModule = Preconditions.checkNotNull(navigatorModule);
      return this;
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }
  }

  /**
   * Forwards each get() to the SDKUIComponent instead of storing a value, so it returns whatever
   * the component returns at that call. A null result throws NullPointerException with the given
   * message. The three providers below follow the same pattern for the background scheduler,
   * Context and UI scheduler.
   */
  private static class PageFileStorageProvider implements Provider<PageFileStorage> {
    private final SDKUIComponent sDKUIComponent;

    PageFileStorageProvider(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public PageFileStorage get() {
      return Preconditions.checkNotNull(sDKUIComponent.pageFileStorage(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class BackgroundTaskSchedulerProvider implements Provider<Scheduler> {
    private final SDKUIComponent sDKUIComponent;

    BackgroundTaskSchedulerProvider(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public Scheduler get() {
      return Preconditions.checkNotNull(sDKUIComponent.provideBackgroundTaskScheduler(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ContextProvider implements Provider<Context> {
    private final SDKUIComponent sDKUIComponent;

    ContextProvider(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public Context get() {
      return Preconditions.checkNotNull(sDKUIComponent.provideContext(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class UiSchedulerProvider implements Provider<Scheduler> {
    private final SDKUIComponent sDKUIComponent;

    UiSchedulerProvider(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public Scheduler get() {
      return Preconditions.checkNotNull(sDKUIComponent.provideUiScheduler(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
