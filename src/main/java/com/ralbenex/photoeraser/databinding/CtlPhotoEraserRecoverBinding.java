/*
 * Exposes the single TextSliderCompat of the ctl_photo_eraser_recover layout. The static bind and
 * inflate overloads pass the layout id to the ViewDataBinding helpers and cast the result to this
 * type. The forms without a component add DataBindingUtil's default component before forwarding.
 */
package com.ralbenex.photoeraser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.slider.TextSliderCompat;
import com.ralbenex.photoeraser.R;

public abstract class CtlPhotoEraserRecoverBinding extends ViewDataBinding {
  @NonNull
  public final TextSliderCompat slider;

  /**
   * A subclass passes in the slider it found in the inflated tree; _localFieldCount is the count
   * of observable fields the base class tracks.
   */
  public CtlPhotoEraserRecoverBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextSliderCompat slider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.slider = slider;
  }

  @Deprecated
  public static CtlPhotoEraserRecoverBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id picks the binding class, so the cast only holds when view is the root of
    // ctl_photo_eraser_recover.
    return (CtlPhotoEraserRecoverBinding)bind(component, view, R.layout.ctl_photo_eraser_recover);
  }

  public static CtlPhotoEraserRecoverBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CtlPhotoEraserRecoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with false returns a detached root, and LayoutInflater then drops the root's
    // XML layout parameters.
    return inflate(inflater, null, false, component);
  }

  @Deprecated
  @NonNull
  public static CtlPhotoEraserRecoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return (CtlPhotoEraserRecoverBinding)inflateInternal(inflater, R.layout.ctl_photo_eraser_recover, parent, attachToParent, component);
  }

  @NonNull
  public static CtlPhotoEraserRecoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CtlPhotoEraserRecoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, the inflated root is added to parent.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }
}
