/*
 * Exposes the body and date TextViews and the root ConstraintLayout of the item_answer layout, and
 * provides static factories to inflate that layout or wrap an already inflated view. The public
 * factories fill in DataBindingUtil's default component and delegate to deprecated overloads that
 * name R.layout.item_answer.
 */
package com.renrovio.evterel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrovio.evterel.R;

public abstract class ItemAnswerBinding extends ViewDataBinding {
  @NonNull
  public final TextView body;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextView date;

  /**
   * The ConstraintLayout passed here is the layout's root view itself, not a child of it.
   */
  protected ItemAnswerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView body, ConstraintLayout constraintLayout, TextView date) {
    super(_bindingComponent, _root, _localFieldCount);
    this.body = body;
    this.constraintLayout = constraintLayout;
    this.date = date;
  }

  @NonNull
  public static ItemAnswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // For a list row, passing the parent with attachToRoot false keeps the view detached while
    // still taking layout parameters from the parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAnswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemAnswerBinding)ViewDataBinding.<ItemAnswerBinding>inflateInternal(inflater, R.layout.item_answer, root, attachToRoot, component);
  }

  @NonNull
  public static ItemAnswerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAnswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ItemAnswerBinding)ViewDataBinding.<ItemAnswerBinding>inflateInternal(inflater, R.layout.item_answer, null, false, component);
  }

  public static ItemAnswerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemAnswerBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from item_answer; the layout id selects
    // which binding class is created.
    return (ItemAnswerBinding)bind(component, view, R.layout.item_answer);
  }
}
