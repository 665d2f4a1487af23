/*
 * Holds the two sliders of the blur controls layout and offers the ways to obtain them: inflate
 * builds the layout, and bind wraps a view already inflated from it. The overloads without a
 * component pass DataBindingUtil's default component. Each path ends in a call keyed by the
 * ctl_photo_eraser_blur layout id.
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

public abstract class CtlPhotoEraserBlurBinding extends ViewDataBinding {
  @NonNull
  public final TextSliderCompat levelSlider;

  @NonNull
  public final TextSliderCompat sizeSlider;

  public CtlPhotoEraserBlurBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextSliderCompat levelSlider, TextSliderCompat sizeSlider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.levelSlider = levelSlider;
    this.sizeSlider = sizeSlider;
  }

  @NonNull
  public static CtlPhotoEraserBlurBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CtlPhotoEraserBlurBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the caller adds the view
    // itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CtlPhotoEraserBlurBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CtlPhotoEraserBlurBinding>inflateInternal(inflater, R.layout.ctl_photo_eraser_blur, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static CtlPhotoEraserBlurBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the overload above but with no parent and attachToRoot false, so the returned root
    // view is detached.
    return ViewDataBinding.<CtlPhotoEraserBlurBinding>inflateInternal(inflater, R.layout.ctl_photo_eraser_blur, null, false, component);
  }

  public static CtlPhotoEraserBlurBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CtlPhotoEraserBlurBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from ctl_photo_eraser_blur.
    return (CtlPhotoEraserBlurBinding)bind(component, view, R.layout.ctl_photo_eraser_blur);
  }
}
