/*
 * Gives typed access to the views of the item_chat_room layout and holds one bindable chatroom
 * value. Each static inflate or bind call goes through ViewDataBinding, which builds the concrete
 * subclass. That subclass looks up the views and passes them to the constructor, where they are
 * fixed in final fields. The chatroom value is written only by the subclass's setter and read back
 * through getChatroom.
 */
package com.renrovio.evterel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrovio.evterel.R;
import com.renrovio.evterel.models.ChatRoomVO;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Typed holder for R.layout.item_chat_room, with the variable chatroom.
 */
public abstract class ItemChatRoomBinding extends ViewDataBinding {
  @NonNull
  public final CircleImageView itemChatRoomImgChat;

  @NonNull
  public final TextView itemChatRoomLblTime;

  @NonNull
  public final TextView line1;

  @NonNull
  public final TextView line2;

  @NonNull
  public final LinearLayout mainPropLayout;

  @NonNull
  public final TextView unreadMessages;

  /**
   * Backing field for the chatroom variable. It is protected so the subclass's setter can write
   * it, and it stays null until that setter runs.
   */
  @Bindable
  protected ChatRoomVO mChatroom;

  /**
   * The subclass passes 0 for _localFieldCount, so no observable fields are tracked for this
   * layout.
   */
  protected ItemChatRoomBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CircleImageView itemChatRoomImgChat, TextView itemChatRoomLblTime, TextView line1,
      TextView line2, LinearLayout mainPropLayout, TextView unreadMessages) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemChatRoomImgChat = itemChatRoomImgChat;
    this.itemChatRoomLblTime = itemChatRoomLblTime;
    this.line1 = line1;
    this.line2 = line2;
    this.mainPropLayout = mainPropLayout;
    this.unreadMessages = unreadMessages;
  }

  /**
   * The concrete subclass implements this by storing the value in mChatroom.
   */
  public abstract void setChatroom(@Nullable ChatRoomVO chatroom);

  @Nullable
  public ChatRoomVO getChatroom() {
    return mChatroom;
  }

  @NonNull
  public static ItemChatRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component registered with DataBindingUtil in place of an explicit one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemChatRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemChatRoomBinding)ViewDataBinding.<ItemChatRoomBinding>inflateInternal(inflater, R.layout.item_chat_room, root, attachToRoot, component);
  }

  @NonNull
  public static ItemChatRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemChatRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the view is created detached, and its root layout
    // parameters are not resolved against any container.
    return (ItemChatRoomBinding)ViewDataBinding.<ItemChatRoomBinding>inflateInternal(inflater, R.layout.item_chat_room, null, false, component);
  }

  public static ItemChatRoomBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemChatRoomBinding bind(@NonNull View view, @Nullable Object component) {
    // Delegates to ViewDataBinding.bind with this layout id; the view should be the root of an
    // item_chat_room hierarchy.
    return (ItemChatRoomBinding)bind(component, view, R.layout.item_chat_room);
  }
}
