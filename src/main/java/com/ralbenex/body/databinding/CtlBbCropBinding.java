/*
 * Exposes typed references to three views of the ctl_bb_crop layout: an aspect-ratio RecyclerView,
 * a background View and a rotation ScaleView. It also offers static bind and inflate factories for
 * the layout. The factories without a component delegate to their component-taking twins with
 * DataBindingUtil.getDefaultComponent(). Those twins call the library's bind or inflateInternal
 * with R.layout.ctl_bb_crop and cast the result. Field values come only from the constructor,
 * which the concrete subclass calls after mapping the views.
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
import com.ralbenex.commont.render.crop.ScaleView;

public abstract class CtlBbCropBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView aspectRatioList;

  @NonNull
  public final View cropCtlBg;

  @NonNull
  public final ScaleView rotateScaleBar;

  public CtlBbCropBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView aspectRatioList, View cropCtlBg, ScaleView rotateScaleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aspectRatioList = aspectRatioList;
    this.cropCtlBg = cropCtlBg;
    this.rotateScaleBar = rotateScaleBar;
  }

  @Deprecated
  public static CtlBbCropBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    return (CtlBbCropBinding)bind(component, view, R.layout.ctl_bb_crop);
  }

  public static CtlBbCropBinding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CtlBbCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the caller must add the returned root to a
    // hierarchy itself.
    return (CtlBbCropBinding)inflateInternal(inflater, R.layout.ctl_bb_crop, null, false, component);
  }

  @Deprecated
  @NonNull
  public static CtlBbCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true and root is non-null, the inflated views are added to root during
    // inflation.
    return (CtlBbCropBinding)inflateInternal(inflater, R.layout.ctl_bb_crop, root, attachToRoot, component);
  }

  @NonNull
  public static CtlBbCropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CtlBbCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
