/*
 * Typed handle for the list_sentitem layout, a row with four TextViews for name, reference number,
 * state and last-updated time. Each text has a matching bindable String field that holds the last
 * value set. Each field has a getter here and an abstract setter, which the concrete binding
 * implements to store the value and schedule the text update. Inflate and bind overloads without a
 * component pass DataBindingUtil's default component to ViewDataBinding.
 */
package com.cytario.prontoforms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cytario.prontoforms.R;

public abstract class ListSentitemBinding extends ViewDataBinding {
  /**
   * Each view is assigned once, from the argument the subclass passes to the constructor.
   */
  @NonNull
  public final TextView lastUpdatedTextView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final TextView referenceNumberTextView;

  @NonNull
  public final TextView stateTextView;

  /**
   * Null until setName is called. The getters return these fields directly, with no default.
   */
  @Bindable
  protected String mName;

  @Bindable
  protected String mReferenceNumber;

  @Bindable
  protected String mState;

  @Bindable
  protected String mLastUpdated;

  /**
   * Takes the views in the order lastUpdated, name, referenceNumber, state. A subclass passing
   * them in another order would put text in the wrong view.
   */
  protected ListSentitemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView lastUpdatedTextView, TextView nameTextView, TextView referenceNumberTextView,
      TextView stateTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.lastUpdatedTextView = lastUpdatedTextView;
    this.nameTextView = nameTextView;
    this.referenceNumberTextView = referenceNumberTextView;
    this.stateTextView = stateTextView;
  }

  public abstract void setName(@Nullable String name);

  @Nullable
  public String getName() {
    return mName;
  }

  public abstract void setReferenceNumber(@Nullable String referenceNumber);

  @Nullable
  public String getReferenceNumber() {
    return mReferenceNumber;
  }

  public abstract void setState(@Nullable String state);

  @Nullable
  public String getState() {
    return mState;
  }

  public abstract void setLastUpdated(@Nullable String lastUpdated);

  @Nullable
  public String getLastUpdated() {
    return mLastUpdated;
  }

  @NonNull
  public static ListSentitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the row is added to root as well as being returned in the binding.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListSentitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ListSentitemBinding>inflateInternal(inflater, R.layout.list_sentitem, root, attachToRoot, component);
  }

  @NonNull
  public static ListSentitemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListSentitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ListSentitemBinding>inflateInternal(inflater, R.layout.list_sentitem, null, false, component);
  }

  public static ListSentitemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListSentitemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view that is the root of an inflated list_sentitem layout.
    return (ListSentitemBinding)bind(component, view, R.layout.list_sentitem);
  }
}
