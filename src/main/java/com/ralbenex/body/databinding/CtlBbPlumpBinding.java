/*
 * Provides the two TextSliderCompat views of ctl_bb_plump and static factories to inflate that
 * layout or bind to an existing copy. Overloads without a component pass
 * DataBindingUtil.getDefaultComponent() to the deprecated ones. Those call ViewDataBinding's
 * inflateInternal or bind with this layout id and cast the result.
 */
package com.ralbenex.body.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.body.R;
import com.ralbenex.commont.widget.slider.TextSliderCompat;

public abstract class CtlBbPlumpBinding extends ViewDataBinding {
  @NonNull
  public final TextSliderCompat lightSlider;

  @NonNull
  public final TextSliderCompat sizeSlider;

  /**
   * Both sliders have the same type, so the subclass must pass lightSlider first and sizeSlider
   * second. Swapping them would still compile and bind each field to the other view.
   */
  public CtlBbPlumpBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextSliderCompat lightSlider, TextSliderCompat sizeSlider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.lightSlider = lightSlider;
    this.sizeSlider = sizeSlider;
  }

  @Deprecated
  public static CtlBbPlumpBinding bind(@NonNull View view, @Nullable Object component) {
    // Requires the root of an inflated ctl_bb_plump, since the base bind resolves the view by this
    // layout id.
    return (CtlBbPlumpBinding)bind(component, view, R.layout.ctl_bb_plump);
  }

  public static CtlBbPlumpBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CtlBbPlumpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (CtlBbPlumpBinding)inflateInternal(inflater, R.layout.ctl_bb_plump, null, false, component);
  }

  @Deprecated
  @NonNull
  public static CtlBbPlumpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When root is non-null and attachToRoot is false, root still supplies layout parameters for
    // the inflated view without the view being added to it.
    return (CtlBbPlumpBinding)inflateInternal(inflater, R.layout.ctl_bb_plump, root, attachToRoot, component);
  }

  @NonNull
  public static CtlBbPlumpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CtlBbPlumpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
