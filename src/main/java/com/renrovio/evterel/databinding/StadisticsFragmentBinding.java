/*
 * Holds typed references to the statistics fragment's views and offers two ways to get one. The
 * inflate overloads parse R.layout.stadistics_fragment through ViewDataBinding.inflateInternal,
 * and the bind overloads wrap a view tree that is already inflated. The overloads without a
 * component argument fill in DataBindingUtil.getDefaultComponent() and forward to the deprecated
 * ones, which do the work.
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

import com.renrovio.evterel.R;

/**
 * Typed holder for R.layout.stadistics_fragment.
 */
public abstract class StadisticsFragmentBinding extends ViewDataBinding {
  @NonNull
  public final TextView answers;

  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView messages;

  @NonNull
  public final TextView reactions;

  @NonNull
  public final TextView seeAnswers;

  @NonNull
  public final TextView seeReactions;

  /**
   * Fields are assigned once here and are final, so a holder keeps pointing at the views of the
   * tree it was built from. Each inflate call yields a new holder for a new tree.
   */
  protected StadisticsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView answers, ImageView back, TextView messages, TextView reactions, TextView seeAnswers,
      TextView seeReactions) {
    super(_bindingComponent, _root, _localFieldCount);
    this.answers = answers;
    this.back = back;
    this.messages = messages;
    this.reactions = reactions;
    this.seeAnswers = seeAnswers;
    this.seeReactions = seeReactions;
  }

  @NonNull
  public static StadisticsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static StadisticsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (StadisticsFragmentBinding)ViewDataBinding.<StadisticsFragmentBinding>inflateInternal(inflater, R.layout.stadistics_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static StadisticsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static StadisticsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given and attachToRoot is false, so the caller must add the returned root to a
    // view hierarchy itself.
    return (StadisticsFragmentBinding)ViewDataBinding.<StadisticsFragmentBinding>inflateInternal(inflater, R.layout.stadistics_fragment, null, false, component);
  }

  public static StadisticsFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static StadisticsFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the base library's result to this type, so the view passed in must be the root of a
    // stadistics_fragment tree.
    return (StadisticsFragmentBinding)bind(component, view, R.layout.stadistics_fragment);
  }
}
