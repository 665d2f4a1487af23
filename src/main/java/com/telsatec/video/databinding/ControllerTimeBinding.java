/*
 * Exposes three views of the controller_time layout as final fields: the time RecyclerView, a
 * Space and the backwards-video label. The static overloads inflate or bind that layout through
 * ViewDataBinding, supplying DataBindingUtil's default component when none is passed. The
 * constructor receives the three views already resolved by the subclass.
 */
package com.telsatec.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.telsatec.video.R;

public abstract class ControllerTimeBinding extends ViewDataBinding {

  @NonNull
  public final RecyclerView timeList;

  @NonNull
  public final Space spaceRight;

  @NonNull
  public final TextView videoBackwardsText;

  public ControllerTimeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView timeList, Space spaceRight, TextView videoBackwardsText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.timeList = timeList;
    this.spaceRight = spaceRight;
    this.videoBackwardsText = videoBackwardsText;
  }

  @NonNull
  public static ControllerTimeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned root view has to be added to a container by the
    // caller.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ControllerTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing attachToRoot true adds the inflated view to root immediately; false only borrows
    // root's layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ControllerTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ControllerTimeBinding>inflateInternal(inflater, R.layout.controller_time, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ControllerTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ControllerTimeBinding>inflateInternal(inflater, R.layout.controller_time, null, false, component);
  }

  public static ControllerTimeBinding bind(@NonNull View view) {
    // Wraps an existing view inflated from controller_time instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ControllerTimeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the base bind returning the binding class registered for this layout id.
    return (ControllerTimeBinding)bind(component, view, R.layout.controller_time);
  }
}
