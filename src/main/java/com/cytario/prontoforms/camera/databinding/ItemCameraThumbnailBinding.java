/*
 * Binding for the camera thumbnail item layout that exposes the layout's root FrameLayout and its
 * ImageView as fields. Every inflate and bind overload ends in ViewDataBinding with the layout id
 * item_camera_thumbnail and either the caller's component or the default component from
 * DataBindingUtil. The overloads that take no parent inflate detached, with a null root and
 * attachToRoot set to false.
 */
package com.cytario.prontoforms.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cytario.prontoforms.camera.R;

public abstract class ItemCameraThumbnailBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView photo;

  protected ItemCameraThumbnailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout container, ImageView photo) {
    // Only subclasses can call this; they pass in the container and photo views they have already
    // located in the layout.
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.photo = photo;
  }

  @NonNull
  public static ItemCameraThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses whatever default binding component was registered with DataBindingUtil, which may be
    // null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ItemCameraThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemCameraThumbnailBinding>inflateInternal(inflater, R.layout.item_camera_thumbnail, root, attachToRoot, component);
  }

  @NonNull
  public static ItemCameraThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the caller must attach the root view itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ItemCameraThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemCameraThumbnailBinding>inflateInternal(inflater, R.layout.item_camera_thumbnail, null, false, component);
  }

  public static ItemCameraThumbnailBinding bind(@NonNull View view) {
    // Wraps a view that was already inflated instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static ItemCameraThumbnailBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from item_camera_thumbnail.
    return (ItemCameraThumbnailBinding)bind(component, view, R.layout.item_camera_thumbnail);
  }
}
