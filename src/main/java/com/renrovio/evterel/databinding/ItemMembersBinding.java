/*
 * Gives typed access to the item_members layout: three action ImageViews, a picture, two text
 * lines and the root LinearLayout. It also holds one bindable member value. The inflate and bind
 * overloads all go through ViewDataBinding with R.layout.item_members. The concrete subclass looks
 * up the views, passes them to the constructor and implements setMember.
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
import com.renrovio.evterel.models.MemberVO;

/**
 * Typed holder for R.layout.item_members, with the variable member.
 */
public abstract class ItemMembersBinding extends ViewDataBinding {
  /**
   * The subclass looks this view up by R.id.btn_add_contact in its id map.
   */
  @NonNull
  public final ImageView btnAddContact;

  @NonNull
  public final ImageView btnSelect;

  @NonNull
  public final ImageView btnShare;

  @NonNull
  public final ImageView itemChatRoomImgChat;

  @NonNull
  public final TextView line1;

  @NonNull
  public final TextView line2;

  /**
   * The root view of the layout, mapped to slot 0 rather than by id.
   */
  @NonNull
  public final LinearLayout mainPropLayout;

  /**
   * Written only through setMember in the subclass, so it stays null until that is called.
   */
  @Bindable
  protected MemberVO mMember;

  /**
   * The parameters are in name order, not layout order; the subclass matches each array slot to
   * the right parameter.
   */
  protected ItemMembersBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnAddContact, ImageView btnSelect, ImageView btnShare,
      ImageView itemChatRoomImgChat, TextView line1, TextView line2, LinearLayout mainPropLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAddContact = btnAddContact;
    this.btnSelect = btnSelect;
    this.btnShare = btnShare;
    this.itemChatRoomImgChat = itemChatRoomImgChat;
    this.line1 = line1;
    this.line2 = line2;
    this.mainPropLayout = mainPropLayout;
  }

  /**
   * The subclass implements this by storing the value in mMember.
   */
  public abstract void setMember(@Nullable MemberVO member);

  @Nullable
  public MemberVO getMember() {
    return mMember;
  }

  @NonNull
  public static ItemMembersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMembersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal selects the concrete binding for this layout id and returns it cast to this
    // type.
    return (ItemMembersBinding)ViewDataBinding.<ItemMembersBinding>inflateInternal(inflater, R.layout.item_members, root, attachToRoot, component);
  }

  @NonNull
  public static ItemMembersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMembersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ItemMembersBinding)ViewDataBinding.<ItemMembersBinding>inflateInternal(inflater, R.layout.item_members, null, false, component);
  }

  public static ItemMembersBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMembersBinding bind(@NonNull View view, @Nullable Object component) {
    // The view should be the root of an item_members hierarchy.
    return (ItemMembersBinding)bind(component, view, R.layout.item_members);
  }
}
