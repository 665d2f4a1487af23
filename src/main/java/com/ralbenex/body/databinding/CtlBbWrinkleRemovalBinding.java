/*
 * Binding for the ctl_bb_wrinkle_removal layout, which exposes one TextSliderCompat named
 * textSlider. The static inflate overloads create the layout and its binding through
 * ViewDataBinding.inflateInternal, and the bind overloads wrap a view that is already inflated.
 * The overloads without a component pass DataBindingUtil's default component to the deprecated
 * overloads that take one.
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
 * Abstract, so the concrete subclass provides rebinding.
 */
public abstract class CtlBbWrinkleRemovalBinding extends ViewDataBinding {

  @NonNull
  public final TextSliderCompat textSlider;

  public CtlBbWrinkleRemovalBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextSliderCompat textSlider) {
    // The superclass must be constructed before the field is assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.textSlider = textSlider;
  }

  @NonNull
  public static CtlBbWrinkleRemovalBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CtlBbWrinkleRemovalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default component and forwards.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CtlBbWrinkleRemovalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.ctl_bb_wrinkle_removal into root, attaching it only when attachToRoot is
    // true.
    return ViewDataBinding.<CtlBbWrinkleRemovalBinding>inflateInternal(inflater, R.layout.ctl_bb_wrinkle_removal, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static CtlBbWrinkleRemovalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Standalone inflate with the given component.
    return ViewDataBinding.<CtlBbWrinkleRemovalBinding>inflateInternal(inflater, R.layout.ctl_bb_wrinkle_removal, null, false, component);
  }

  public static CtlBbWrinkleRemovalBinding bind(@NonNull View view) {
    // Wraps a view that is already inflated.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CtlBbWrinkleRemovalBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves the binding for R.layout.ctl_bb_wrinkle_removal on view and casts it.
    return (CtlBbWrinkleRemovalBinding)bind(component, view, R.layout.ctl_bb_wrinkle_removal);
  }
}
