/*
 * Declares the data-binding holder for the fragment_new_image_fix layout: it keeps typed
 * references to the layout's views and one bindable fragment variable, and offers static factories
 * that inflate the layout or bind an already inflated view. The factories funnel into
 * ViewDataBinding.inflateInternal or bind with this layout's id, passing DataBindingUtil's default
 * component when the caller gives none. The concrete subclass implements the variable setter and
 * the binding logic.
 */
package com.ralbenex.newphotofix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.belroro.ads.AdBannerView;
import com.ralbenex.newphotofix.ImageFixFragment;
import com.ralbenex.newphotofix.R;
import com.ralbenex.newphotofix.ui.HintView;
import com.ralbenex.newphotofix.ui.PhotoFixConstraintLayout;
import com.ralbenex.newphotofix.ui.PhotoFixView;
import com.ralbenex.newphotofix.ui.opengl.ImageGlSurfaceView;

public abstract class FragmentNewImageFixBinding extends ViewDataBinding {
  @NonNull
  public final AdBannerView adContainer;

  @NonNull
  public final PhotoFixConstraintLayout photoFixLayout;

  @NonNull
  public final ComposeView cvBottomFunction;

  @NonNull
  public final ComposeView cvTopFunction;

  @NonNull
  public final ImageGlSurfaceView imageGlSurfaceView;

  @NonNull
  public final HintView imagefixHintTv;

  @NonNull
  public final PhotoFixView photoFixView;

  /**
   * Holds the fragment passed to setImageFixFragment; it stays null until that setter runs and is
   * read back through getImageFixFragment.
   */
  @Bindable
  public ImageFixFragment mImageFixFragment;

  /**
   * _localFieldCount is how many observable fields the binding tracks;
   * FragmentNewImageFixBindingImpl passes zero, and the view arguments arrive already cast from
   * its bindings array.
   */
  public FragmentNewImageFixBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AdBannerView adContainer, PhotoFixConstraintLayout photoFixLayout, ComposeView cvBottomFunction,
      ComposeView cvTopFunction, ImageGlSurfaceView imageGlSurfaceView, HintView imagefixHintTv,
      PhotoFixView photoFixView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adContainer = adContainer;
    this.photoFixLayout = photoFixLayout;
    this.cvBottomFunction = cvBottomFunction;
    this.cvTopFunction = cvTopFunction;
    this.imageGlSurfaceView = imageGlSurfaceView;
    this.imagefixHintTv = imagefixHintTv;
    this.photoFixView = photoFixView;
  }

  /**
   * FragmentNewImageFixBindingImpl only stores the value here, without marking any binding dirty.
   */
  public abstract void setImageFixFragment(@Nullable ImageFixFragment imageFixFragment);

  @Nullable
  public ImageFixFragment getImageFixFragment() {
    return mImageFixFragment;
  }

  /**
   * With attachToRoot false, root only supplies layout params and the caller must add the returned
   * root view itself.
   */
  @NonNull
  public static FragmentNewImageFixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentNewImageFixBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, by way of the overload that takes a
    // component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentNewImageFixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The deprecated overloads take an explicit binding component; the plain ones pass
    // DataBindingUtil.getDefaultComponent() for it.
    return ViewDataBinding.<FragmentNewImageFixBinding>inflateInternal(inflater, R.layout.fragment_new_image_fix, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentNewImageFixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentNewImageFixBinding>inflateInternal(inflater, R.layout.fragment_new_image_fix, null, false, component);
  }

  /**
   * Binds a view already inflated from fragment_new_image_fix instead of inflating a new one.
   */
  public static FragmentNewImageFixBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentNewImageFixBinding bind(@NonNull View view, @Nullable Object component) {
    // Delegates to ViewDataBinding.bind with this layout's id and casts the result to this
    // abstract type.
    return (FragmentNewImageFixBinding)bind(component, view, R.layout.fragment_new_image_fix);
  }
}
