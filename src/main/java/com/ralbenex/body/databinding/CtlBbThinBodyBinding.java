/*
 * Binding for the ctl_bb_thin_body layout with one view, the TextSliderCompat textSlider. The
 * static inflate overloads create the layout and its binding through
 * ViewDataBinding.inflateInternal, and the bind overloads attach to a view that is already
 * inflated. The overloads without a component pass DataBindingUtil's default component to the
 * deprecated overloads that take one.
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

/**
 * Abstract, so the rebind logic comes from the concrete subclass.
 */
public abstract class CtlBbThinBodyBinding extends ViewDataBinding {

  @NonNull
  public final TextSliderCompat textSlider;

  public CtlBbThinBodyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextSliderCompat textSlider) {
    // The superclass is built first; _localFieldCount is 0 when called from the concrete subclass
    // here.
    super(_bindingComponent, _root, _localFieldCount);
    this.textSlider = textSlider;
  }

  @NonNull
  public static CtlBbThinBodyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CtlBbThinBodyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default component and forwards.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CtlBbThinBodyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.ctl_bb_thin_body into root, attaching it only when attachToRoot is true.
    return ViewDataBinding.<CtlBbThinBodyBinding>inflateInternal(inflater, R.layout.ctl_bb_thin_body, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static CtlBbThinBodyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A standalone inflate with a caller-given component.
    return ViewDataBinding.<CtlBbThinBodyBinding>inflateInternal(inflater, R.layout.ctl_bb_thin_body, null, false, component);
  }

  public static CtlBbThinBodyBinding bind(@NonNull View view) {
    // Wraps a view that is already inflated.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CtlBbThinBodyBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves the binding for R.layout.ctl_bb_thin_body on view and casts it.
    return (CtlBbThinBodyBinding)bind(component, view, R.layout.ctl_bb_thin_body);
  }
}
