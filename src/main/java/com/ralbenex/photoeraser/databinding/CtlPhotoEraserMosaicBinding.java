/*
 * Exposes the two TextSliderCompat controls of the ctl_photo_eraser_mosaic layout, tscLevel and
 * tscSize. Its static bind and inflate factories pass the layout id to the ViewDataBinding helpers
 * and cast what comes back to this type. The shorter overloads add DataBindingUtil's default
 * component and forward to the deprecated forms that take one.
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

public abstract class CtlPhotoEraserMosaicBinding extends ViewDataBinding {
  @NonNull
  public final TextSliderCompat tscLevel;

  @NonNull
  public final TextSliderCompat tscSize;

  /**
   * Subclasses supply both sliders after locating them in the inflated tree; _localFieldCount
   * tells the base class how many observable fields it tracks.
   */
  public CtlPhotoEraserMosaicBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextSliderCompat tscLevel, TextSliderCompat tscSize) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tscLevel = tscLevel;
    this.tscSize = tscSize;
  }

  @Deprecated
  public static CtlPhotoEraserMosaicBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id picks the binding class, so the cast only holds when view is the root of
    // ctl_photo_eraser_mosaic.
    return (CtlPhotoEraserMosaicBinding)bind(component, view, R.layout.ctl_photo_eraser_mosaic);
  }

  public static CtlPhotoEraserMosaicBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CtlPhotoEraserMosaicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with false yields a detached root, and LayoutInflater then drops the root's
    // XML layout parameters.
    return inflate(inflater, null, false, component);
  }

  @Deprecated
  @NonNull
  public static CtlPhotoEraserMosaicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return (CtlPhotoEraserMosaicBinding)inflateInternal(inflater, R.layout.ctl_photo_eraser_mosaic, parent, attachToParent, component);
  }

  @NonNull
  public static CtlPhotoEraserMosaicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CtlPhotoEraserMosaicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, the inflated root is added to parent.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }
}
