/*
 * Exposes the views of the item_channel row, namely a group image, the line1 text, the root
 * LinearLayout, a subscribe switch and the unreadMessages button, plus a bindable ChannelVO.
 * Static factories inflate the layout or wrap an existing view from it, and the public ones fill
 * in DataBindingUtil's default component. The channel is written only through the abstract
 * setChannel, which the subclass implements, and read back through getChannel.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrovio.evterel.R;
import com.renrovio.evterel.models.ChannelVO;

public abstract class ItemChannelBinding extends ViewDataBinding {
  @NonNull
  public final ImageView groupChatChannels;

  @NonNull
  public final TextView line1;

  @NonNull
  public final LinearLayout mainPropLayout;

  @NonNull
  public final SwitchCompat switchSubscribeChannel;

  @NonNull
  public final AppCompatButton unreadMessages;

  /**
   * Holds whatever setChannel last stored; it starts null and may be set to null again.
   */
  @Bindable
  protected ChannelVO mChannel;

  protected ItemChannelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView groupChatChannels, TextView line1, LinearLayout mainPropLayout,
      SwitchCompat switchSubscribeChannel, AppCompatButton unreadMessages) {
    super(_bindingComponent, _root, _localFieldCount);
    this.groupChatChannels = groupChatChannels;
    this.line1 = line1;
    this.mainPropLayout = mainPropLayout;
    this.switchSubscribeChannel = switchSubscribeChannel;
    this.unreadMessages = unreadMessages;
  }

  /**
   * Also reached through setVariable with the channel id, so both routes store into mChannel.
   */
  public abstract void setChannel(@Nullable ChannelVO channel);

  @Nullable
  public ChannelVO getChannel() {
    return mChannel;
  }

  @NonNull
  public static ItemChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // For a RecyclerView row, pass the parent with attachToRoot false so layout parameters come
    // from it while RecyclerView adds the view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemChannelBinding)ViewDataBinding.<ItemChannelBinding>inflateInternal(inflater, R.layout.item_channel, root, attachToRoot, component);
  }

  @NonNull
  public static ItemChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ItemChannelBinding)ViewDataBinding.<ItemChannelBinding>inflateInternal(inflater, R.layout.item_channel, null, false, component);
  }

  public static ItemChannelBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemChannelBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemChannelBinding)bind(component, view, R.layout.item_channel);
  }
}
