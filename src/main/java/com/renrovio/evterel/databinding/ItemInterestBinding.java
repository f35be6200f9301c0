/*
 * Gives typed access to three views of the item_interest layout: a LinearLayout container and two
 * TextViews. The inflate and bind overloads all route into ViewDataBinding with
 * R.layout.item_interest. The concrete subclass looks the views up and passes them to the
 * constructor, which fixes them in final fields.
 */
package com.renrovio.evterel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrovio.evterel.R;

/**
 * Typed holder for R.layout.item_interest.
 */
public abstract class ItemInterestBinding extends ViewDataBinding {
  /**
   * This is not the root view; the root is a separate FrameLayout held by the subclass.
   */
  @NonNull
  public final LinearLayout containerInterestItem;

  @NonNull
  public final TextView emoji;

  @NonNull
  public final TextView emojiText;

  /**
   * The views arrive already found, so these fields are non-null for the life of the binding.
   */
  protected ItemInterestBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout containerInterestItem, TextView emoji, TextView emojiText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.containerInterestItem = containerInterestItem;
    this.emoji = emoji;
    this.emojiText = emojiText;
  }

  @NonNull
  public static ItemInterestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component in place of an explicit one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemInterestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemInterestBinding)ViewDataBinding.<ItemInterestBinding>inflateInternal(inflater, R.layout.item_interest, root, attachToRoot, component);
  }

  @NonNull
  public static ItemInterestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemInterestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the result is not attached to any container.
    return (ItemInterestBinding)ViewDataBinding.<ItemInterestBinding>inflateInternal(inflater, R.layout.item_interest, null, false, component);
  }

  public static ItemInterestBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemInterestBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up or creates the binding for a view that is the root of this layout.
    return (ItemInterestBinding)bind(component, view, R.layout.item_interest);
  }
}
