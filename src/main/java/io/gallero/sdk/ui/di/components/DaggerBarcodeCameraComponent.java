/*
 * Wires a BarcodeCameraFragment's dependencies from two inputs given to the Builder: a
 * NavigatorModule and an SDKUIComponent. build() rejects a missing input. initialize() wraps the
 * navigator factory in DoubleCheck, so every presenter this component creates shares one
 * Navigator. Each inject() builds a fresh permission use case and a fresh presenter. The Android
 * Context reaches the use case by asking the SDKUIComponent at injection time, not at build time.
 */
package io.gallero.sdk.ui.di.components;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.barcode.BarcodeCameraFragment;
import io.gallero.sdk.ui.view.barcode.BarcodeCameraFragment_MembersInjector;
import io.gallero.sdk.ui.view.barcode.BarcodeCameraPresenter;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

import javax.inject.Provider;

public final class DaggerBarcodeCameraComponent implements BarcodeCameraComponent {
  private SDKUIComponent sDKUIComponent;

  private Provider<Navigator> providesNavigatorProvider;

  private DaggerBarcodeCameraComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds a new instance on every call. One inject() calls this twice, so the fragment and its
   * presenter hold separate use case objects. If the SDKUIComponent returns a null Context, this
   * throws NullPointerException with the given message.
   */
  private CheckCameraPermissionUseCase getCheckCameraPermissionUseCase() {
    return new CheckCameraPermissionUseCase(
        Preconditions.checkNotNull(
            sDKUIComponent.provideContext(),
            "Cannot return null from a non-@Nullable component method"));
  }

  private BarcodeCameraPresenter getBarcodeCameraPresenter() {
    return new BarcodeCameraPresenter(getCheckCameraPermissionUseCase(), providesNavigatorProvider.get());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.sDKUIComponent = builder.sDKUIComponent;
    // DoubleCheck memoizes the first Navigator produced, so repeated inject() calls on this
    // component reuse it.
    this.providesNavigatorProvider = DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(builder.navigatorModule));
  }

  @Override
  public void inject(BarcodeCameraFragment barcodeCameraFragment) {
    injectBarcodeCameraFragment(barcodeCameraFragment);
  }

  @CanIgnoreReturnValue
  private BarcodeCameraFragment injectBarcodeCameraFragment(BarcodeCameraFragment instance) {
    BarcodeCameraFragment_MembersInjector.injectCheckCameraPermissionUseCase(instance, getCheckCameraPermissionUseCase());
    BarcodeCameraFragment_MembersInjector.injectBarcodeCameraPresenter(instance, getBarcodeCameraPresenter());
    return instance;
  }

  public static final class Builder {
    private NavigatorModule navigatorModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public BarcodeCameraComponent build() {
      // NavigatorModule is checked first, so when both inputs are missing the message names only
      // NavigatorModule.
      if (navigatorModule == null) {
        throw new IllegalStateException(NavigatorModule.class.getCanonicalName() + " must be set");
      }
      if (sDKUIComponent == null) {
        throw new IllegalStateException(SDKUIComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerBarcodeCameraComponent(this);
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
