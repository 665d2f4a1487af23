/*
 * Gives typed access to the TextSliderCompat in the ctl_bb_eliminate_acne layout, plus static
 * factories that bind an existing view or inflate the layout. Calls without a component fall
 * through to the overloads that take one, passing DataBindingUtil.getDefaultComponent(). Those
 * overloads reach the library with R.layout.ctl_bb_eliminate_acne. The slider is the layout's
 * root, since the concrete subclass reads it from slot 0 of a one-slot array.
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

public abstract class CtlBbEliminateAcneBinding extends ViewDataBinding {
  @NonNull
  public final TextSliderCompat textSlider;

  public CtlBbEliminateAcneBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextSliderCompat textSlider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textSlider = textSlider;
  }

  @Deprecated
  public static CtlBbEliminateAcneBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    // Casts whatever binding the library resolves for the view; it must be this class for the cast
    // to succeed.
    return (CtlBbEliminateAcneBinding)bind(component, view, R.layout.ctl_bb_eliminate_acne);
  }

  public static CtlBbEliminateAcneBinding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CtlBbEliminateAcneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (CtlBbEliminateAcneBinding)inflateInternal(inflater, R.layout.ctl_bb_eliminate_acne, null, false, component);
  }

  @Deprecated
  @NonNull
  public static CtlBbEliminateAcneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a null root the attachToRoot flag has no effect and the result is detached.
    return (CtlBbEliminateAcneBinding)inflateInternal(inflater, R.layout.ctl_bb_eliminate_acne, root, attachToRoot, component);
  }

  @NonNull
  public static CtlBbEliminateAcneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CtlBbEliminateAcneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
