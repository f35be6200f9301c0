/*
 * Exposes an inner ConstraintLayout container and two TextViews, emoji and emojiText, of the
 * item_card_interest layout, and offers static factories to inflate the layout or wrap an existing
 * view from it. Public factories supply DataBindingUtil's default component and hand off to
 * deprecated overloads holding the layout id; the root card itself is not a public field.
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

public abstract class ItemCardInterestBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout containerInterestItem;

  @NonNull
  public final TextView emoji;

  @NonNull
  public final TextView emojiText;

  /**
   * The container passed here is a child of the root, which the subclass keeps privately.
   */
  protected ItemCardInterestBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout containerInterestItem, TextView emoji, TextView emojiText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.containerInterestItem = containerInterestItem;
    this.emoji = emoji;
    this.emojiText = emojiText;
  }

  @NonNull
  public static ItemCardInterestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With root null, the layout parameters declared on the card's root element are not applied,
    // since there is no parent to build them from.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemCardInterestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemCardInterestBinding)ViewDataBinding.<ItemCardInterestBinding>inflateInternal(inflater, R.layout.item_card_interest, root, attachToRoot, component);
  }

  @NonNull
  public static ItemCardInterestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemCardInterestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ItemCardInterestBinding)ViewDataBinding.<ItemCardInterestBinding>inflateInternal(inflater, R.layout.item_card_interest, null, false, component);
  }

  public static ItemCardInterestBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemCardInterestBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns a binding for a card inflated elsewhere, such as by a plain LayoutInflater call, as
    // long as it came from item_card_interest.
    return (ItemCardInterestBinding)bind(component, view, R.layout.item_card_interest);
  }
}
