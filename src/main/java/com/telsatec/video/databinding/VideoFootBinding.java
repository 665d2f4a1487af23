/*
 * Declares the typed view holder for the video_foot layout, with six SuperTextView references that
 * a generated subclass fills from the inflated view tree, and static factories that inflate or
 * bind that layout. Each factory without a component argument supplies DataBindingUtil's default
 * component and forwards to a deprecated overload. That overload passes R.layout.video_foot to the
 * ViewDataBinding base class, which picks the concrete binding by that layout id.
 */
package com.telsatec.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.SuperTextView;
import com.telsatec.video.R;

public abstract class VideoFootBinding extends ViewDataBinding {
  /**
   * Final and assigned only in the constructor, so each field keeps pointing at a view of the tree
   * this binding was made for.
   */
  @NonNull
  public final SuperTextView cropButton;

  @NonNull
  public final SuperTextView eraseButton;

  @NonNull
  public final SuperTextView filterButton;

  @NonNull
  public final SuperTextView soundButton;

  @NonNull
  public final SuperTextView textButton;

  @NonNull
  public final SuperTextView timeButton;

  public VideoFootBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SuperTextView cropButton, SuperTextView eraseButton, SuperTextView filterButton,
      SuperTextView soundButton, SuperTextView textButton, SuperTextView timeButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cropButton = cropButton;
    this.eraseButton = eraseButton;
    this.filterButton = filterButton;
    this.soundButton = soundButton;
    this.textButton = textButton;
    this.timeButton = timeButton;
  }

  @Deprecated
  public static VideoFootBinding bindWithComponent(@NonNull View root,
      @Nullable Object component) {
    // The library looks up the binding by layout id, and the cast assumes root is the top view of
    // a video_foot inflation.
    return (VideoFootBinding)bind(component, root, R.layout.video_foot);
  }

  public static VideoFootBinding bind(@NonNull View root) {
    return bindWithComponent(root, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static VideoFootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // This passes no parent and attachToRoot false, so the returned root view is detached and has
    // no parent layout params.
    return (VideoFootBinding)inflateInternal(inflater, R.layout.video_foot, null, false, component);
  }

  @Deprecated
  @NonNull
  public static VideoFootBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (VideoFootBinding)inflateInternal(inflater, R.layout.video_foot, root, attachToRoot, component);
  }

  @NonNull
  public static VideoFootBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static VideoFootBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
