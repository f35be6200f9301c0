/*
 * Exposes the views of item_channel_menu, namely the channelGroupName and channelName texts, the
 * item_channel_room_img image, the root LinearLayout and the unreadMessages button, together with
 * a bindable ChannelVO named channelroom. Static factories inflate the layout or wrap an existing
 * view, and the public ones supply DataBindingUtil's default component. The subclass stores the
 * channelroom value through the abstract setter, and getChannelroom reads it back.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrovio.evterel.R;
import com.renrovio.evterel.models.ChannelVO;

public abstract class ItemChannelMenuBinding extends ViewDataBinding {
  @NonNull
  public final TextView channelGroupName;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final ImageView itemChannelRoomImg;

  @NonNull
  public final LinearLayout mainPropLayoutChannel;

  @NonNull
  public final AppCompatButton unreadMessages;

  /**
   * Last value passed to setChannelroom, directly or via setVariable; null until then.
   */
  @Bindable
  protected ChannelVO mChannelroom;

  /**
   * mainPropLayoutChannel is the layout's root view; the other views are its descendants.
   */
  protected ItemChannelMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView channelGroupName, TextView channelName, ImageView itemChannelRoomImg,
      LinearLayout mainPropLayoutChannel, AppCompatButton unreadMessages) {
    super(_bindingComponent, _root, _localFieldCount);
    this.channelGroupName = channelGroupName;
    this.channelName = channelName;
    this.itemChannelRoomImg = itemChannelRoomImg;
    this.mainPropLayoutChannel = mainPropLayoutChannel;
    this.unreadMessages = unreadMessages;
  }

  public abstract void setChannelroom(@Nullable ChannelVO channelroom);

  @Nullable
  public ChannelVO getChannelroom() {
    // May return null, since nothing requires a channel to be set before reading.
    return mChannelroom;
  }

  @NonNull
  public static ItemChannelMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemChannelMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot follow LayoutInflater.inflate: root lends layout parameters and, when
    // attachToRoot is true, becomes the parent.
    return (ItemChannelMenuBinding)ViewDataBinding.<ItemChannelMenuBinding>inflateInternal(inflater, R.layout.item_channel_menu, root, attachToRoot, component);
  }

  @NonNull
  public static ItemChannelMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemChannelMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ItemChannelMenuBinding)ViewDataBinding.<ItemChannelMenuBinding>inflateInternal(inflater, R.layout.item_channel_menu, null, false, component);
  }

  /**
   * Wraps a view already inflated from item_channel_menu without inflating it again.
   */
  public static ItemChannelMenuBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemChannelMenuBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemChannelMenuBinding)bind(component, view, R.layout.item_channel_menu);
  }
}
