/*
 * Declares the data-binding holder for the layout_imagefix_crop_new layout, keeping typed
 * references to its aspect-ratio list, root, background view and rotation scale bar. It declares
 * no variables. The static factories either inflate the layout or bind an existing view, and all
 * of them end in ViewDataBinding.inflateInternal or bind with this layout's id, using
 * DataBindingUtil's default component when none is given.
 */
package com.ralbenex.newphotofix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.commont.render.crop.ScaleView;
import com.ralbenex.newphotofix.R;

public abstract class LayoutImagefixCropNewBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView aspectRatioList;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final View cropCtlBg;

  @NonNull
  public final ScaleView rotateScaleBar;

  /**
   * _localFieldCount is how many observable fields the binding tracks;
   * LayoutImagefixCropNewBindingImpl passes zero, along with views already cast from its bindings
   * array.
   */
  public LayoutImagefixCropNewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView aspectRatioList, ConstraintLayout rootLayout, View cropCtlBg,
      ScaleView rotateScaleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aspectRatioList = aspectRatioList;
    this.rootLayout = rootLayout;
    this.cropCtlBg = cropCtlBg;
    this.rotateScaleBar = rotateScaleBar;
  }

  @NonNull
  public static LayoutImagefixCropNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component; with attachToRoot false, root only supplies layout
    // params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutImagefixCropNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching; the caller places the returned root view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutImagefixCropNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The deprecated overloads accept an explicit binding component, which the plain overloads
    // fill with the default one.
    return ViewDataBinding.<LayoutImagefixCropNewBinding>inflateInternal(inflater, R.layout.layout_imagefix_crop_new, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static LayoutImagefixCropNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the inflated tree is detached from any container.
    return ViewDataBinding.<LayoutImagefixCropNewBinding>inflateInternal(inflater, R.layout.layout_imagefix_crop_new, null, false, component);
  }

  public static LayoutImagefixCropNewBinding bind(@NonNull View view) {
    // Wraps a view already inflated from layout_imagefix_crop_new, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutImagefixCropNewBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind resolves the binding for this layout id, and the cast narrows it to
    // this type.
    return (LayoutImagefixCropNewBinding)bind(component, view, R.layout.layout_imagefix_crop_new);
  }
}
