/*
 * Typed base for R.layout.share_activity that exposes four views: two TextViews, an ImageView and
 * an AppCompatButton. The constructor sets these final fields once and forwards the component,
 * root and observed-field count to ViewDataBinding. The static factories end in inflateInternal or
 * bind with R.layout.share_activity and cast the result to this class. The forms without a
 * component argument pass DataBindingUtil.getDefaultComponent().
 */
package com.renrovio.evterel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrovio.evterel.R;

/**
 * Typed holder for R.layout.share_activity.
 */
public abstract class ShareActivityBinding extends ViewDataBinding {
  @NonNull
  public final TextView noLoggedText;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final TextView previewText;

  /**
   * Declared as AppCompatButton, so the view in the layout must be that class or a subclass, or
   * the cast that supplies this field fails.
   */
  @NonNull
  public final AppCompatButton share;

  /**
   * Parameters are in alphabetical field order: noLoggedText, previewImage, previewText, share;
   * callers must pass views in that order.
   */
  protected ShareActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView noLoggedText, ImageView previewImage, TextView previewText, AppCompatButton share) {
    super(_bindingComponent, _root, _localFieldCount);
    this.noLoggedText = noLoggedText;
    this.previewImage = previewImage;
    this.previewText = previewText;
    this.share = share;
  }

  @NonNull
  public static ShareActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, root only supplies layout params and the returned root is not
    // attached to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ShareActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast depends on the binding lookup for R.layout.share_activity returning a subclass of
    // this type.
    return (ShareActivityBinding)ViewDataBinding.<ShareActivityBinding>inflateInternal(inflater, R.layout.share_activity, root, attachToRoot, component);
  }

  @NonNull
  public static ShareActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, as with root null and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ShareActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ShareActivityBinding)ViewDataBinding.<ShareActivityBinding>inflateInternal(inflater, R.layout.share_activity, null, false, component);
  }

  public static ShareActivityBinding bind(@NonNull View view) {
    // Expects a view already inflated from R.layout.share_activity and wraps it without inflating.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ShareActivityBinding bind(@NonNull View view, @Nullable Object component) {
    return (ShareActivityBinding)bind(component, view, R.layout.share_activity);
  }
}
