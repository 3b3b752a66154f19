/*
 * Typed handle for the fragment_search_data_record layout, which holds a RecyclerView of results
 * and a TextView for the empty case. Two bindable values, emptyText and empty, are stored here and
 * read back through plain getters. Their setters are abstract; the concrete binding stores the
 * value, flags it dirty and schedules the view update. The static inflate and bind methods
 * delegate to ViewDataBinding, using DataBindingUtil's default component unless one is passed.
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
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.prontoforms.R;

public abstract class FragmentSearchDataRecordBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerViewSearch;

  @NonNull
  public final TextView searchEmpty;

  /**
   * Last value passed to setEmptyText. It is null until set and is shown as the text of
   * searchEmpty.
   */
  @Bindable
  protected String mEmptyText;

  /**
   * Defaults to false, which the bound views treat as showing the list and hiding searchEmpty.
   */
  @Bindable
  protected boolean mEmpty;

  protected FragmentSearchDataRecordBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView recyclerViewSearch, TextView searchEmpty) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerViewSearch = recyclerViewSearch;
    this.searchEmpty = searchEmpty;
  }

  public abstract void setEmptyText(@Nullable String emptyText);

  @Nullable
  public String getEmptyText() {
    return mEmptyText;
  }

  public abstract void setEmpty(boolean empty);

  public boolean getEmpty() {
    return mEmpty;
  }

  @NonNull
  public static FragmentSearchDataRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSearchDataRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentSearchDataRecordBinding>inflateInternal(inflater, R.layout.fragment_search_data_record, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSearchDataRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSearchDataRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSearchDataRecordBinding>inflateInternal(inflater, R.layout.fragment_search_data_record, null, false, component);
  }

  public static FragmentSearchDataRecordBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSearchDataRecordBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is valid only when view is the root of a fragment_search_data_record layout.
    return (FragmentSearchDataRecordBinding)bind(component, view, R.layout.fragment_search_data_record);
  }
}
