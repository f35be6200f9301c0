/*
 * Gives a typed handle on the item_favourite_comments layout, which exposes no views by id and no
 * variables. Each inflate or bind overload funnels into ViewDataBinding with this layout's
 * resource id. The plain overloads fill in DataBindingUtil's default component.
 */
package com.renrovio.evterel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrovio.evterel.R;

/**
 * Typed holder for R.layout.item_favourite_comments.
 */
public abstract class ItemFavouriteCommentsBinding extends ViewDataBinding {
  /**
   * The observed-field count passes through unchanged to ViewDataBinding.
   */
  protected ItemFavouriteCommentsBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ItemFavouriteCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The parent supplies layout parameters; attachToRoot decides whether the new view is added to
    // it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemFavouriteCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemFavouriteCommentsBinding)ViewDataBinding.<ItemFavouriteCommentsBinding>inflateInternal(inflater, R.layout.item_favourite_comments, root, attachToRoot, component);
  }

  @NonNull
  public static ItemFavouriteCommentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemFavouriteCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the view is created detached from any container.
    return (ItemFavouriteCommentsBinding)ViewDataBinding.<ItemFavouriteCommentsBinding>inflateInternal(inflater, R.layout.item_favourite_comments, null, false, component);
  }

  public static ItemFavouriteCommentsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemFavouriteCommentsBinding bind(@NonNull View view, @Nullable Object component) {
    // Delegates to ViewDataBinding.bind with this layout id to get the binding for an existing
    // root view.
    return (ItemFavouriteCommentsBinding)bind(component, view, R.layout.item_favourite_comments);
  }
}
