/*
 * Typed base for R.layout.item_share that exposes five views and a nullable ChatRoomVO variable.
 * Its static factories either inflate the layout or attach to an existing view. Every factory ends
 * in ViewDataBinding.inflateInternal or bind with R.layout.item_share, and the result is cast to
 * this type. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent(). The view fields are final and set once by the
 * constructor, while mChatroom changes only through setChatroom.
 */
package com.renrovio.evterel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrovio.evterel.R;
import com.renrovio.evterel.models.ChatRoomVO;

/**
 * Typed holder for R.layout.item_share, with the variable chatroom.
 */
public abstract class ItemShareBinding extends ViewDataBinding {
  @NonNull
  public final ImageView btnSelect;

  @NonNull
  public final ImageView itemChatRoomImgChat;

  @NonNull
  public final TextView line1;

  @NonNull
  public final TextView line2;

  /**
   * Root view of the layout; the subclass takes it from slot 0 of the bindings array.
   */
  @NonNull
  public final LinearLayout mainPropLayout;

  /**
   * Read by getChatroom; the subclass's setVariable routes the id BR.chatroom to setChatroom,
   * which writes this field.
   */
  @Bindable
  protected ChatRoomVO mChatroom;

  /**
   * The subclass passes 0 for _localFieldCount because it tracks no observable fields.
   */
  protected ItemShareBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnSelect, ImageView itemChatRoomImgChat, TextView line1, TextView line2,
      LinearLayout mainPropLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSelect = btnSelect;
    this.itemChatRoomImgChat = itemChatRoomImgChat;
    this.line1 = line1;
    this.line2 = line2;
    this.mainPropLayout = mainPropLayout;
  }

  /**
   * Implemented by the subclass, which stores the reference; getChatroom returns null until the
   * first call.
   */
  public abstract void setChatroom(@Nullable ChatRoomVO chatroom);

  @Nullable
  public ChatRoomVO getChatroom() {
    return mChatroom;
  }

  @NonNull
  public static ItemShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, root only supplies layout params and the returned root view is
    // not added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemShareBinding)ViewDataBinding.<ItemShareBinding>inflateInternal(inflater, R.layout.item_share, root, attachToRoot, component);
  }

  @NonNull
  public static ItemShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, as the four-argument form would with root null and attachToRoot
    // false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ItemShareBinding)ViewDataBinding.<ItemShareBinding>inflateInternal(inflater, R.layout.item_share, null, false, component);
  }

  /**
   * Attaches to a view already inflated from R.layout.item_share rather than inflating a new one,
   * using the default component.
   */
  public static ItemShareBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemShareBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemShareBinding)bind(component, view, R.layout.item_share);
  }
}
