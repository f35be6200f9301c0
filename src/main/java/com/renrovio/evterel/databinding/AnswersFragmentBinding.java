/*
 * Exposes the back image, a second image, the message RecyclerView and the title TextView of the
 * answers_fragment layout as final fields, and gives static factories that either inflate that
 * layout or wrap a view already inflated from it. Each public factory fetches DataBindingUtil's
 * default component and forwards to a deprecated overload that takes the component explicitly, so
 * the layout resource id is named only in those overloads.
 */
package com.renrovio.evterel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovio.evterel.R;

public abstract class AnswersFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ImageView back;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final RecyclerView listMessages;

  @NonNull
  public final TextView titleAnswer;

  /**
   * Subclasses find the views first and pass them in; _localFieldCount is handed to
   * ViewDataBinding as the number of observed fields.
   */
  protected AnswersFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView back, ImageView imageView3, RecyclerView listMessages, TextView titleAnswer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.imageView3 = imageView3;
    this.listMessages = listMessages;
    this.titleAnswer = titleAnswer;
  }

  @NonNull
  public static AnswersFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated tree is added to root; with false, root only supplies
    // layout parameters and may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AnswersFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (AnswersFragmentBinding)ViewDataBinding.<AnswersFragmentBinding>inflateInternal(inflater, R.layout.answers_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static AnswersFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the result is detached and must be added to a hierarchy by the
    // caller.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AnswersFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (AnswersFragmentBinding)ViewDataBinding.<AnswersFragmentBinding>inflateInternal(inflater, R.layout.answers_fragment, null, false, component);
  }

  public static AnswersFragmentBinding bind(@NonNull View view) {
    // The view must be the root of an answers_fragment inflation, because the lookup is made with
    // that layout id.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AnswersFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (AnswersFragmentBinding)bind(component, view, R.layout.answers_fragment);
  }
}
