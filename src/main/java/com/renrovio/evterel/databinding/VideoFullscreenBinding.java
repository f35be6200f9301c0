/*
 * Gives typed access to the close ImageView and the frame container of the full-screen video
 * layout. Holders come from the static inflate overloads, which parse R.layout.video_fullscreen,
 * or from bind, which wraps a tree inflated elsewhere. The overloads without a component supply
 * DataBindingUtil.getDefaultComponent() and forward to the deprecated ones.
 */
package com.renrovio.evterel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrovio.evterel.R;

/**
 * Typed holder for R.layout.video_fullscreen.
 */
public abstract class VideoFullscreenBinding extends ViewDataBinding {
  @NonNull
  public final ImageView close;

  @NonNull
  public final FrameLayout frameContainer;

  /**
   * Both views are stored as final fields, so they stay tied to the tree this holder was built
   * with.
   */
  protected VideoFullscreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView close, FrameLayout frameContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.close = close;
    this.frameContainer = frameContainer;
  }

  @NonNull
  public static VideoFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root supplies layout parameters for the inflated root even when attachToRoot is false. When
    // attachToRoot is true, the tree is also added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VideoFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (VideoFullscreenBinding)ViewDataBinding.<VideoFullscreenBinding>inflateInternal(inflater, R.layout.video_fullscreen, root, attachToRoot, component);
  }

  @NonNull
  public static VideoFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VideoFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (VideoFullscreenBinding)ViewDataBinding.<VideoFullscreenBinding>inflateInternal(inflater, R.layout.video_fullscreen, null, false, component);
  }

  public static VideoFullscreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VideoFullscreenBinding bind(@NonNull View view, @Nullable Object component) {
    return (VideoFullscreenBinding)bind(component, view, R.layout.video_fullscreen);
  }
}
