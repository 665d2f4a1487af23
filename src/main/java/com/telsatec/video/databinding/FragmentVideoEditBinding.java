/*
 * Exposes typed references to the views of fragment_video_edit. These are the edit view, the seek
 * bar, two play-control buttons, a title, an ad banner, five control panels wrapped in
 * ViewStubProxy, and the bindings of the included header and footer layouts. The class also holds
 * the bindable PlayerController view model, and a subclass must implement setViewModel so that
 * storing a new model marks the bindings dirty. The static bind and inflate overloads supply the
 * default binding component when none is given, then cast the base-class result for
 * R.layout.fragment_video_edit.
 */
package com.telsatec.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.belroro.ads.AdBannerView;
import com.ralbenex.commont.widget.SuperTextView;
import com.telsatec.video.R;
import com.telsatec.video.widget.FramePreviewSeekBar;
import com.telsatec.video.widget.edit.VideoEditView;

import unnamed.PlayerController;

public abstract class FragmentVideoEditBinding extends ViewDataBinding {
  @NonNull
  public final AdBannerView adContainer;

  @NonNull
  public final FrameLayout controllerLayout;

  /**
   * Each ctl*Stub wraps a ViewStub, so its views and binding do not exist until the stub is
   * inflated. Code that uses one must check getBinding for null first.
   */
  @NonNull
  public final ViewStubProxy ctlCropStub;

  @NonNull
  public final ViewStubProxy ctlEraseStub;

  @NonNull
  public final ViewStubProxy ctlFilterStub;

  @NonNull
  public final ViewStubProxy ctlSoundStub;

  @NonNull
  public final ViewStubProxy ctlTimeStub;

  @NonNull
  public final View dividerSeekbar;

  @NonNull
  public final VideoEditView editView;

  /**
   * Binding of the included footer layout. It is held as a child binding, so it rebinds and
   * invalidates together with this one.
   */
  @NonNull
  public final VideoFootBinding videoFoot;

  @NonNull
  public final VideoHeardBinding videoHeard;

  @NonNull
  public final ImageView ivGo;

  @NonNull
  public final ImageView resetButton;

  @NonNull
  public final ImageView toggleButton;

  @NonNull
  public final FramePreviewSeekBar seekbar;

  @NonNull
  public final SuperTextView stvVideoReverse;

  @NonNull
  public final View timeBarBg;

  @NonNull
  public final TextView tvTitle;

  /**
   * Assigned through setViewModel. Reading the field gives the last value assigned, which may be
   * null.
   */
  @Bindable
  public PlayerController mViewModel;

  /**
   * The views arrive already looked up by the subclass in exactly this parameter order, and the
   * constructor only stores them. _localFieldCount tells the base class how many observable slots
   * to track.
   */
  public FragmentVideoEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AdBannerView adContainer, FrameLayout controllerLayout, ViewStubProxy ctlCropStub,
      ViewStubProxy ctlEraseStub, ViewStubProxy ctlFilterStub, ViewStubProxy ctlSoundStub,
      ViewStubProxy ctlTimeStub, View dividerSeekbar, VideoEditView editView,
      VideoFootBinding videoFoot, VideoHeardBinding videoHeard, ImageView ivGo,
      ImageView resetButton, ImageView toggleButton, FramePreviewSeekBar seekbar,
      SuperTextView stvVideoReverse, View timeBarBg, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adContainer = adContainer;
    this.controllerLayout = controllerLayout;
    this.ctlCropStub = ctlCropStub;
    this.ctlEraseStub = ctlEraseStub;
    this.ctlFilterStub = ctlFilterStub;
    this.ctlSoundStub = ctlSoundStub;
    this.ctlTimeStub = ctlTimeStub;
    this.dividerSeekbar = dividerSeekbar;
    this.editView = editView;
    this.videoFoot = videoFoot;
    this.videoHeard = videoHeard;
    this.ivGo = ivGo;
    this.resetButton = resetButton;
    this.toggleButton = toggleButton;
    this.seekbar = seekbar;
    this.stvVideoReverse = stvVideoReverse;
    this.timeBarBg = timeBarBg;
    this.tvTitle = tvTitle;
  }

  /**
   * Convenience entry point that resolves the default component and delegates to the two-argument
   * bind.
   */
  public static FragmentVideoEditBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentVideoEditBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from fragment_video_edit.
    return (FragmentVideoEditBinding)bind(component, view, R.layout.fragment_video_edit);
  }

  @NonNull
  public static FragmentVideoEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentVideoEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentVideoEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, layout params from the layout's root element are not applied, and the
    // caller must attach the returned view itself.
    return (FragmentVideoEditBinding)inflateInternal(inflater, R.layout.fragment_video_edit, null, false, component);
  }

  @Deprecated
  @NonNull
  public static FragmentVideoEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When root is non-null and attachToRoot is true, the inflated view is added to root during
    // inflation.
    return (FragmentVideoEditBinding)inflateInternal(inflater, R.layout.fragment_video_edit, root, attachToRoot, component);
  }

  @Nullable
  public PlayerController getViewModel() {
    return mViewModel;
  }

  /**
   * An implementation must assign mViewModel and schedule a rebind, because getViewModel returns
   * that field directly.
   */
  public abstract void setViewModel(@Nullable PlayerController viewModel);
}
