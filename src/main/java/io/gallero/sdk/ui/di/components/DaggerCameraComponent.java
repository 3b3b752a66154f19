/*
 * Supplies a CameraFragment with a camera permission use case and a CameraPresenter, built from a
 * NavigatorModule and an SDKUIComponent given to the Builder. Each inject() builds the chain
 * PageStorageProcessor, DraftPagesRepository, SaveTakenPictureUseCase, CameraPresenter from
 * scratch. It pulls storage, settings, Context and both schedulers from the SDKUIComponent at that
 * moment. Only the Navigator is cached, by DoubleCheck, and it is shared by every presenter this
 * component builds.
 */
package io.gallero.sdk.ui.di.components;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.DraftPagesRepository;
import io.gallero.sdk.persistence.PageStorageProcessor;
import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.camera.CameraFragment;
import io.gallero.sdk.ui.view.camera.CameraFragment_MembersInjector;
import io.gallero.sdk.ui.view.camera.CameraPresenter;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase;

import javax.inject.Provider;

public final class DaggerCameraComponent implements CameraComponent {
  private SDKUIComponent sDKUIComponent;

  private Provider<Navigator> providesNavigatorProvider;

  private DaggerCameraComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private CheckCameraPermissionUseCase getCheckCameraPermissionUseCase() {
    return new CheckCameraPermissionUseCase(
        Preconditions.checkNotNull(
            sDKUIComponent.provideContext(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Storage is fetched and checked before settings are requested. A null from either accessor
   * throws NullPointerException with the given message before the processor is constructed.
   */
  private PageStorageProcessor getPageStorageProcessor() {
    return new PageStorageProcessor(
        Preconditions.checkNotNull(
            sDKUIComponent.pageStorage(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            sDKUIComponent.pageStorageSettings(),
            "Cannot return null from a non-@Nullable component method"));
  }

  private DraftPagesRepository getDraftPagesRepository() {
    return new DraftPagesRepository(
        getPageStorageProcessor());
  }

  private SaveTakenPictureUseCase getSaveTakenPictureUseCase() {
    return new SaveTakenPictureUseCase(
        getDraftPagesRepository());
  }

  /**
   * Arguments are evaluated left to right. The permission use case and the whole save chain are
   * therefore built before the navigator and schedulers are fetched, and a null scheduler fails
   * only after that work is done. The permission use case created here is a different object from
   * the one injected into the fragment field.
   */
  private CameraPresenter getCameraPresenter() {
    return new CameraPresenter(
        getCheckCameraPermissionUseCase(),
        getSaveTakenPictureUseCase(),
        providesNavigatorProvider.get(),
        Preconditions.checkNotNull(
            sDKUIComponent.provideBackgroundTaskScheduler(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            sDKUIComponent.provideUiScheduler(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.sDKUIComponent = builder.sDKUIComponent;
    // Reads builder.navigatorModule once, at construction, so reassigning the Builder's field
    // afterwards does not affect this component.
    this.providesNavigatorProvider = DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(builder.navigatorModule));
  }

  @Override
  public void inject(CameraFragment cameraFragment) {
    injectCameraFragment(cameraFragment);
  }

  @CanIgnoreReturnValue
  private CameraFragment injectCameraFragment(CameraFragment instance) {
    CameraFragment_MembersInjector.injectCheckCameraPermissionUseCase(instance, getCheckCameraPermissionUseCase());
    CameraFragment_MembersInjector.injectCameraPresenter(instance, getCameraPresenter());
    return instance;
  }

  public static final class Builder {
    private NavigatorModule navigatorModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public CameraComponent build() {
      // Both inputs are mandatory. The setters already reject null, so these checks catch a setter
      // that was never called.
      if (navigatorModule == null) {
        throw new IllegalStateException(NavigatorModule.class.getCanonicalName() + " must be set");
      }
      if (sDKUIComponent == null) {
        throw new IllegalStateException(SDKUIComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerCameraComponent(this);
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
}
