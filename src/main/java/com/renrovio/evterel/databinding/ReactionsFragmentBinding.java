/*
 * Typed base for R.layout.reactions_fragment that exposes two views: an ImageView named back and a
 * RecyclerView named listReactedMessages. The constructor sets both final fields once. The static
 * factories either inflate the layout through ViewDataBinding.inflateInternal or wrap an existing
 * view through bind, always with this layout id. The forms without a component use
 * DataBindingUtil.getDefaultComponent().
 */
package com.renrovio.evterel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovio.evterel.R;

/**
 * Typed holder for R.layout.reactions_fragment.
 */
public abstract class ReactionsFragmentBinding extends ViewDataBinding {
  /**
   * Comes from slot 1 of the subclass's bindings array, mapped from R.id.back.
   */
  @NonNull
  public final ImageView back;

  /**
   * Slot 2 view for R.id.list_reacted_messages; no adapter is set by this binding.
   */
  @NonNull
  public final RecyclerView listReactedMessages;

  /**
   * The subclass supplies 0 for _localFieldCount, so no fields are observed.
   */
  protected ReactionsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView back, RecyclerView listReactedMessages) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.listReactedMessages = listReactedMessages;
  }

  @NonNull
  public static ReactionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false the parent is used only for layout params and the root is not added
    // to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReactionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ReactionsFragmentBinding)ViewDataBinding.<ReactionsFragmentBinding>inflateInternal(inflater, R.layout.reactions_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static ReactionsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent: root is null and attachToRoot is false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReactionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ReactionsFragmentBinding)ViewDataBinding.<ReactionsFragmentBinding>inflateInternal(inflater, R.layout.reactions_fragment, null, false, component);
  }

  /**
   * Expects a view already inflated from R.layout.reactions_fragment; returns a binding around it.
   */
  public static ReactionsFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ReactionsFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the lookup for R.layout.reactions_fragment yields this type's
    // subclass.
    return (ReactionsFragmentBinding)bind(component, view, R.layout.reactions_fragment);
  }
}
