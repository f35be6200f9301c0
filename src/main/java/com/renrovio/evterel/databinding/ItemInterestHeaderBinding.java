/*
 * Gives typed access to the item_interest_header layout's header TextView and its RecyclerView.
 * Every inflate and bind overload ends in ViewDataBinding with R.layout.item_interest_header. The
 * concrete subclass looks up the two views and passes them to the constructor.
 */
package com.renrovio.evterel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovio.evterel.R;

/**
 * Typed holder for R.layout.item_interest_header.
 */
public abstract class ItemInterestHeaderBinding extends ViewDataBinding {
  @NonNull
  public final TextView headerInterest;

  /**
   * Only the view reference is held; this class sets no adapter or layout manager.
   */
  @NonNull
  public final RecyclerView recyclerViewRegisterItemInterests;

  /**
   * Both views are stored before the binding is returned, so callers can use them right after
   * inflate or bind.
   */
  protected ItemInterestHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView headerInterest, RecyclerView recyclerViewRegisterItemInterests) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerInterest = headerInterest;
    this.recyclerViewRegisterItemInterests = recyclerViewRegisterItemInterests;
  }

  @NonNull
  public static ItemInterestHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The plain overloads pass DataBindingUtil.getDefaultComponent() as the component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemInterestHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemInterestHeaderBinding)ViewDataBinding.<ItemInterestHeaderBinding>inflateInternal(inflater, R.layout.item_interest_header, root, attachToRoot, component);
  }

  @NonNull
  public static ItemInterestHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemInterestHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the view comes back unattached, and its root
    // layout parameters are not resolved against a parent.
    return (ItemInterestHeaderBinding)ViewDataBinding.<ItemInterestHeaderBinding>inflateInternal(inflater, R.layout.item_interest_header, null, false, component);
  }

  public static ItemInterestHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemInterestHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding for an existing root view of this layout, via ViewDataBinding.bind.
    return (ItemInterestHeaderBinding)bind(component, view, R.layout.item_interest_header);
  }
}
