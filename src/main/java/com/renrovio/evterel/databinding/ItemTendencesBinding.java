/*
 * Typed base for R.layout.item_tendences that exposes no views and no variables, only ways to
 * obtain a binding. Each inflate overload ends in ViewDataBinding.inflateInternal with this layout
 * id. bind attaches to a view that already exists. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent() to the deprecated forms that take an Object component.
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
 * Typed holder for R.layout.item_tendences.
 */
public abstract class ItemTendencesBinding extends ViewDataBinding {
  /**
   * Passes through the component, the root view and the count of observable fields, which the
   * subclass gives as 0.
   */
  protected ItemTendencesBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ItemTendencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, the parent only supplies layout params and the new root is not
    // added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTendencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemTendencesBinding)ViewDataBinding.<ItemTendencesBinding>inflateInternal(inflater, R.layout.item_tendences, root, attachToRoot, component);
  }

  @NonNull
  public static ItemTendencesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, which is the same as passing a null root and false for
    // attachToRoot.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTendencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ItemTendencesBinding)ViewDataBinding.<ItemTendencesBinding>inflateInternal(inflater, R.layout.item_tendences, null, false, component);
  }

  /**
   * Expects a view already inflated from R.layout.item_tendences; it returns a binding for that
   * view instead of inflating a new one.
   */
  public static ItemTendencesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemTendencesBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemTendencesBinding)bind(component, view, R.layout.item_tendences);
  }
}
