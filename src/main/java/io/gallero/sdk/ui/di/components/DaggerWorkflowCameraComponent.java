/*
 * Builds and wires the objects for the workflow camera screen: a Builder collects three required
 * inputs, initialize turns them into providers, and inject fills a WorkflowCameraFragment. The
 * scanners factory and the navigator are wrapped in DoubleCheck, so each component instance hands
 * out one of each. The use cases, repository, storage processor and presenter are built anew on
 * every request. Every value taken from the parent SDKUIComponent is checked with
 * Preconditions.checkNotNull, which throws NullPointerException with the given message on null.
 */
package io.gallero.sdk.ui.di.components;

import android.app.Application;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.DraftPagesRepository;
import io.gallero.sdk.persistence.PageStorageProcessor;
import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.di.modules.WorkflowModule;
import io.gallero.sdk.ui.di.modules.WorkflowModule_ProvideWorkflowScannersFactory$gallero_sdk_ui_releaseFactory;
import io.gallero.sdk.ui.entity.workflow.WorkflowScannersFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.RemovePageUseCase;
import io.gallero.sdk.ui.view.interactor.SaveCameraFrameUseCase;
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase;
import io.gallero.sdk.ui.view.interactor.WorkflowDetectionUseCase;
import io.gallero.sdk.ui.view.workflow.WorkflowCameraFragment;
import io.gallero.sdk.ui.view.workflow.WorkflowCameraFragment_MembersInjector;
import io.gallero.sdk.ui.view.workflow.WorkflowCameraPresenter;

import javax.inject.Provider;

public final class DaggerWorkflowCameraComponent implements WorkflowCameraComponent {
  /**
   * Memoized provider set in initialize; the fragment, the presenter's detection use case and the
   * public accessor all receive the same factory instance from it.
   */
  private Provider<WorkflowScannersFactory> provideWorkflowScannersFactory$gallero_sdk_ui_releaseProvider;

  /**
   * Looks up the Application from the parent component only when asked; it exists solely to feed
   * the scanners factory.
   */
  private ApplicationProvider provideApplicationProvider;

  /**
   * Parent component that supplies context, page storage and settings, cleaner and both
   * schedulers; it is queried on each request, not cached here.
   */
  private SDKUIComponent sDKUIComponent;

  /**
   * Memoized, so one Navigator serves every presenter built by this component.
   */
  private Provider<Navigator> providesNavigatorProvider;

  /**
   * Only reachable through Builder.build, which has already rejected any missing input.
   */
  private DaggerWorkflowCameraComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Returns a new instance per call, so during injection the fragment and the presenter each get a
   * separate permission use case.
   */
  private CheckCameraPermissionUseCase getCheckCameraPermissionUseCase() {
    return new CheckCameraPermissionUseCase(
        Preconditions.checkNotNull(
            sDKUIComponent.provideContext(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * A new processor per call, built from the parent's storage and storage settings; a null from
   * either parent method throws before construction.
   */
  private PageStorageProcessor getPageStorageProcessor() {
    return new PageStorageProcessor(
        Preconditions.checkNotNull(
            sDKUIComponent.pageStorage(), "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            sDKUIComponent.pageStorageSettings(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Each call builds a new repository over a new processor, so the two save use cases in one
   * presenter do not share a repository object.
   */
  private DraftPagesRepository getDraftPagesRepository() {
    return new DraftPagesRepository(getPageStorageProcessor());
  }

  private SaveTakenPictureUseCase getSaveTakenPictureUseCase() {
    return new SaveTakenPictureUseCase(getDraftPagesRepository());
  }

  private SaveCameraFrameUseCase getSaveCameraFrameUseCase() {
    return new SaveCameraFrameUseCase(getDraftPagesRepository());
  }

  /**
   * Uses the memoized factory, so detection works with the same factory object that is injected
   * into the fragment.
   */
  private WorkflowDetectionUseCase getWorkflowDetectionUseCase() {
    return new WorkflowDetectionUseCase(provideWorkflowScannersFactory$gallero_sdk_ui_releaseProvider.get());
  }

  private RemovePageUseCase getRemovePageUseCase() {
    return new RemovePageUseCase(
        Preconditions.checkNotNull(
            sDKUIComponent.provideCleaner(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Arguments follow the presenter's constructor order; only the navigator is shared, while the
   * use cases are new and the two schedulers come from the parent on each call.
   */
  private WorkflowCameraPresenter getWorkflowCameraPresenter() {
    return new WorkflowCameraPresenter(
        getCheckCameraPermissionUseCase(),
        getSaveTakenPictureUseCase(),
        getSaveCameraFrameUseCase(),
        getWorkflowDetectionUseCase(),
        getRemovePageUseCase(),
        providesNavigatorProvider.get(),
        Preconditions.checkNotNull(
            sDKUIComponent.provideBackgroundTaskScheduler(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            sDKUIComponent.provideUiScheduler(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * The Application provider must exist before the scanners factory is created, because the
   * factory captures it; nothing is resolved here, since providers only call the parent on their
   * first get.
   */
  private void initialize(final Builder builder) {
    this.provideApplicationProvider = new ApplicationProvider(builder.sDKUIComponent);
    this.provideWorkflowScannersFactory$gallero_sdk_ui_releaseProvider =
        DoubleCheck.provider(
            WorkflowModule_ProvideWorkflowScannersFactory$gallero_sdk_ui_releaseFactory.create(
                builder.workflowModule, provideApplicationProvider));
    this.sDKUIComponent = builder.sDKUIComponent;
    this.providesNavigatorProvider =
        DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(builder.navigatorModule));
  }

  @Override
  public WorkflowScannersFactory provideWorkflowScannersFactory() {
    return provideWorkflowScannersFactory$gallero_sdk_ui_releaseProvider.get();
  }

  @Override
  public void inject(WorkflowCameraFragment fragment) {
    injectWorkflowCameraFragment(fragment);
  }

  @CanIgnoreReturnValue
  private WorkflowCameraFragment injectWorkflowCameraFragment(WorkflowCameraFragment instance) {
    WorkflowCameraFragment_MembersInjector.injectCheckCameraPermissionUseCase(
        instance, getCheckCameraPermissionUseCase());
    WorkflowCameraFragment_MembersInjector.injectWorkflowCameraPresenter(instance, getWorkflowCameraPresenter());
    WorkflowCameraFragment_MembersInjector.injectWorkflowScannersFactory(
        instance, provideWorkflowScannersFactory$gallero_sdk_ui_releaseProvider.get());
    return instance;
  }

  /**
   * Adapts the parent's provideApplication to a Provider; because the scanners factory is
   * memoized, this get runs at most once per component through that path.
   */
  private static class ApplicationProvider implements Provider<Application> {
    private final SDKUIComponent sDKUIComponent;

    ApplicationProvider(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public Application get() {
      return Preconditions.checkNotNull(
          sDKUIComponent.provideApplication(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * All three inputs are required; each setter throws NullPointerException on null at once, and
   * calling a setter again replaces the earlier value.
   */
  public static final class Builder {
    private WorkflowModule workflowModule;

    private NavigatorModule navigatorModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {}

    /**
     * Checks run in a fixed order, so if only sDKUIComponent is set, the error names
     * WorkflowModule first.
     */
    public WorkflowCameraComponent build() {
      if (workflowModule == null) {
        throw new IllegalStateException(WorkflowModule.class.getCanonicalName() + " must be set");
      }
      if (navigatorModule == null) {
        throw new IllegalStateException(NavigatorModule.class.getCanonicalName() + " must be set");
      }
      if (sDKUIComponent == null) {
        throw new IllegalStateException(SDKUIComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerWorkflowCameraComponent(this);
    }

    public Builder navigatorModule(NavigatorModule navigatorModule) {
      this.navigatorModule = Preconditions.checkNotNull(navigatorModule);
      return this;
    }

    public Builder workflowModule(WorkflowModule workflowModule) {
      this.workflowModule = Preconditions.checkNotNull(workflowModule);
      return this;
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }
  }
}
