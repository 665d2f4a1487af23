/*
 * Holds two views of the controller_filter layout, a filter RecyclerView and an IndicatorSeekBar,
 * as final fields set once by the constructor. Static inflate and bind overloads pass
 * R.layout.controller_filter to the ViewDataBinding helpers. When the caller gives no component,
 * DataBindingUtil's default component is supplied. The inflate and bind overloads that take a
 * component are marked deprecated.
 */
package com.telsatec.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.commont.widget.seekbar.IndicatorSeekBar;
import com.telsatec.video.R;

public abstract class ControllerFilterBinding extends ViewDataBinding {

  @NonNull
  public final RecyclerView filterList;

  @NonNull
  public final IndicatorSeekBar seekBar;

  /**
   * Both view arguments come from the subclass, which reads them out of the mapped bindings array;
   * this class does not look them up itself.
   */
  public ControllerFilterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView filterList, IndicatorSeekBar seekBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.filterList = filterList;
    this.seekBar = seekBar;
  }

  @NonNull
  public static ControllerFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the two-argument overload, so the view is inflated without a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ControllerFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated view is added to root at once; with false, root only
    // lends layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ControllerFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ControllerFilterBinding>inflateInternal(inflater, R.layout.controller_filter, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ControllerFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ControllerFilterBinding>inflateInternal(inflater, R.layout.controller_filter, null, false, component);
  }

  public static ControllerFilterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ControllerFilterBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the base bind returning the binding class registered for this layout id.
    return (ControllerFilterBinding)bind(component, view, R.layout.controller_filter);
  }
}
