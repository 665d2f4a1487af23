/*
 * Gives typed access to the views of the controller_crop layout. All inflate and bind overloads
 * funnel into the ViewDataBinding helpers with R.layout.controller_crop, and the returned object
 * exposes the crop RecyclerView as a final field. Overloads without a component argument pass
 * DataBindingUtil's default component.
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

import com.telsatec.video.R;

public abstract class ControllerCropBinding extends ViewDataBinding {
  /**
   * Assigned once in the constructor from the view found in the inflated layout, so it stays the
   * same instance for the life of the binding.
   */
  @NonNull
  public final RecyclerView cropList;

  public ControllerCropBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView cropList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cropList = cropList;
  }

  @NonNull
  public static ControllerCropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ControllerCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ControllerCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the new view is added to root; otherwise root only supplies layout
    // parameters.
    return ViewDataBinding.<ControllerCropBinding>inflateInternal(inflater, R.layout.controller_crop, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ControllerCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ControllerCropBinding>inflateInternal(inflater, R.layout.controller_crop, null, false, component);
  }

  public static ControllerCropBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ControllerCropBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds to a view already inflated from controller_crop; the cast relies on the layout id
    // selecting this binding class.
    return (ControllerCropBinding)bind(component, view, R.layout.controller_crop);
  }
}
