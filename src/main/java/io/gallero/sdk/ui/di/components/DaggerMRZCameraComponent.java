/*
 * Injects an MRZCameraFragment with a camera permission use case and an MRZCameraPresenter, using
 * a NavigatorModule and an SDKUIComponent passed to the Builder. Each inject() builds a new
 * presenter and two separate permission use cases, one for the fragment field and one inside the
 * presenter. The Navigator comes from a DoubleCheck-cached provider shared by the whole component.
 */
package io.gallero.sdk.ui.di.components;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.mrz.MRZCameraFragment;
import io.gallero.sdk.ui.view.mrz.MRZCameraFragment_MembersInjector;
import io.gallero.sdk.ui.view.mrz.MRZCameraPresenter;

import javax.inject.Provider;

public final class DaggerMRZCameraComponent implements MRZCameraComponent {
  private SDKUIComponent sDKUIComponent;

  private Provider<Navigator> providesNavigatorProvider;

  private DaggerMRZCameraComponent(Builder builder) {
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
   * The background scheduler is fetched from the SDKUIComponent on every call, after the use case
   * and navigator. A null scheduler throws NullPointerException with the given message.
   */
  private MRZCameraPresenter getMRZCameraPresenter() {
    return new MRZCameraPresenter(getCheckCameraPermissionUseCase(), providesNavigatorProvider.get(),
            Preconditions.checkNotNull(
                sDKUIComponent.provideBackgroundTaskScheduler(),
                "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.sDKUIComponent = builder.sDKUIComponent;
    // The Navigator is made once per component, when the first presenter asks for it, and reused
    // after that.
    this.providesNavigatorProvider = DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(builder.navigatorModule));
  }

  @Override
  public void inject(MRZCameraFragment mrzCameraFragment) {
    injectMRZCameraFragment(mrzCameraFragment);
  }

  @CanIgnoreReturnValue
  private MRZCameraFragment injectMRZCameraFragment(MRZCameraFragment instance) {
    // The fragment's own use case is injected before the presenter is built. If building the
    // presenter throws, the fragment is left with only this field set.
    MRZCameraFragment_MembersInjector.injectCheckCameraPermissionUseCase(instance, getCheckCameraPermissionUseCase());
    MRZCameraFragment_MembersInjector.injectMrzCameraPresenter(instance, getMRZCameraPresenter());
    return instance;
  }

  public static final class Builder {
    private NavigatorModule navigatorModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public MRZCameraComponent build() {
      // Both checks run in build(), so a Builder whose setters were never called cannot produce a
      // component.
      if (navigatorModule == null) {
        throw new IllegalStateException(NavigatorModule.class.getCanonicalName() + " must be set");
      }
      if (sDKUIComponent == null) {
        throw new IllegalStateException(SDKUIComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerMRZCameraComponent(this);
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
