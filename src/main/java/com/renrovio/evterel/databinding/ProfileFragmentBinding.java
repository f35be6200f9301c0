/*
 * Typed base for R.layout.profile_fragment that gives direct references to fifteen views. The
 * views are thirteen TextViews, one ImageView and one RecyclerView. The fields are final and are
 * set once by the constructor, which the subclass calls with views pulled from its bindings array.
 * Each static factory ends in ViewDataBinding.inflateInternal or bind with
 * R.layout.profile_fragment and casts the result to this class. The overloads without a component
 * argument pass DataBindingUtil.getDefaultComponent() to the deprecated ones.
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

/**
 * Typed holder for R.layout.profile_fragment.
 */
public abstract class ProfileFragmentBinding extends ViewDataBinding {
  /**
   * Read from slot 15 of the subclass's bindings array, the slot R.id.androidSO maps to.
   */
  @NonNull
  public final TextView androidSO;

  @NonNull
  public final TextView btnAnalytics;

  @NonNull
  public final TextView btnLanguage;

  @NonNull
  public final TextView btnProfileDeleteuser;

  @NonNull
  public final TextView btnProfileLogout;

  @NonNull
  public final TextView btnProfileNotifications;

  @NonNull
  public final TextView btnProfilePrivaticy;

  @NonNull
  public final TextView btnTerms;

  @NonNull
  public final TextView buildVersionApp;

  /**
   * The only ImageView here; it comes from slot 1, mapped from R.id.profile_avatar.
   */
  @NonNull
  public final ImageView profileAvatar;

  @NonNull
  public final TextView profileBtnEdit;

  @NonNull
  public final TextView profileDescription;

  @NonNull
  public final TextView profileName;

  /**
   * Slot 5 view for R.id.recyclerView_profile_interests; this binding keeps only the reference and
   * sets no adapter or layout manager.
   */
  @NonNull
  public final RecyclerView recyclerViewProfileInterests;

  @NonNull
  public final TextView versionApp;

  /**
   * Parameters are in alphabetical field order, so a subclass must pass each view in this order
   * whatever slot it was read from; a swap between two TextViews would still compile but wire the
   * wrong view.
   */
  protected ProfileFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView androidSO, TextView btnAnalytics, TextView btnLanguage,
      TextView btnProfileDeleteuser, TextView btnProfileLogout, TextView btnProfileNotifications,
      TextView btnProfilePrivaticy, TextView btnTerms, TextView buildVersionApp,
      ImageView profileAvatar, TextView profileBtnEdit, TextView profileDescription,
      TextView profileName, RecyclerView recyclerViewProfileInterests, TextView versionApp) {
    // The subclass passes 0 for _localFieldCount because it observes no fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.androidSO = androidSO;
    this.btnAnalytics = btnAnalytics;
    this.btnLanguage = btnLanguage;
    this.btnProfileDeleteuser = btnProfileDeleteuser;
    this.btnProfileLogout = btnProfileLogout;
    this.btnProfileNotifications = btnProfileNotifications;
    this.btnProfilePrivaticy = btnProfilePrivaticy;
    this.btnTerms = btnTerms;
    this.buildVersionApp = buildVersionApp;
    this.profileAvatar = profileAvatar;
    this.profileBtnEdit = profileBtnEdit;
    this.profileDescription = profileDescription;
    this.profileName = profileName;
    this.recyclerViewProfileInterests = recyclerViewProfileInterests;
    this.versionApp = versionApp;
  }

  @NonNull
  public static ProfileFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, root only supplies layout params and the scroll view is returned
    // unattached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProfileFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ProfileFragmentBinding)ViewDataBinding.<ProfileFragmentBinding>inflateInternal(inflater, R.layout.profile_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static ProfileFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, the same as passing root null and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProfileFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ProfileFragmentBinding)ViewDataBinding.<ProfileFragmentBinding>inflateInternal(inflater, R.layout.profile_fragment, null, false, component);
  }

  /**
   * Expects the root view of an already inflated R.layout.profile_fragment and wraps it without
   * inflating.
   */
  public static ProfileFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProfileFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Shares the id R.layout.profile_fragment with the inflate forms, so bind and inflate resolve
    // to the same concrete class.
    return (ProfileFragmentBinding)bind(component, view, R.layout.profile_fragment);
  }
}
