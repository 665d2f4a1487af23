/*
 * Binding for the ctl_bb_whiten_fix layout, holding a RecyclerView, colorList, and two
 * TextSliderCompat views, tscLevel and tscSize. The static factories inflate
 * R.layout.ctl_bb_whiten_fix or attach to a view that is already inflated. Each overload without a
 * component supplies DataBindingUtil's default and forwards to a deprecated overload, which calls
 * into ViewDataBinding to create the concrete subclass.
 */
package com.ralbenex.body.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.body.R;
import com.ralbenex.commont.widget.slider.TextSliderCompat;

/**
 * Abstract base that holds the views; the generated subclass implements rebinding.
 */
public abstract class CtlBbWhitenFixBinding extends ViewDataBinding {

  @NonNull
  public final RecyclerView colorList;

  @NonNull
  public final TextSliderCompat tscLevel;

  @NonNull
  public final TextSliderCompat tscSize;

  public CtlBbWhitenFixBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView colorList, TextSliderCompat tscLevel, TextSliderCompat tscSize) {
    // The superclass must be constructed first. The subclass passes 0 observable fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.colorList = colorList;
    this.tscLevel = tscLevel;
    // Both sliders have the same type, so keep the parameter order the same as in the subclass's
    // call or the two get swapped.
    this.tscSize = tscSize;
  }

  @NonNull
  public static CtlBbWhitenFixBinding inflate(@NonNull LayoutInflater inflater) {
    // Standalone inflate with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CtlBbWhitenFixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component and forwards.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CtlBbWhitenFixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.ctl_bb_whiten_fix into root, attaching only when attachToRoot is true.
    return ViewDataBinding.<CtlBbWhitenFixBinding>inflateInternal(inflater, R.layout.ctl_bb_whiten_fix, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static CtlBbWhitenFixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the root is returned detached.
    return ViewDataBinding.<CtlBbWhitenFixBinding>inflateInternal(inflater, R.layout.ctl_bb_whiten_fix, null, false, component);
  }

  public static CtlBbWhitenFixBinding bind(@NonNull View view) {
    // Wraps a view that is already inflated.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CtlBbWhitenFixBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves the binding for R.layout.ctl_bb_whiten_fix on view and casts it.
    return (CtlBbWhitenFixBinding)bind(component, view, R.layout.ctl_bb_whiten_fix);
  }
}
