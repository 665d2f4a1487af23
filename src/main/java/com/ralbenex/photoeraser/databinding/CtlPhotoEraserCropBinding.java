/*
 * Exposes the crop controls layout's recycler view, a plain frame view and a ScaleView. inflate
 * creates the layout and bind wraps a view already inflated from it. The overloads without a
 * component pass DataBindingUtil's default component, and each path ends in a call keyed by the
 * ctl_photo_eraser_crop layout id.
 */
package com.ralbenex.photoeraser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.commont.render.crop.ScaleView;
import com.ralbenex.photoeraser.R;

public abstract class CtlPhotoEraserCropBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Declared as a plain View, so only View methods are available on it.
   */
  @NonNull
  public final View scaleFrame;

  @NonNull
  public final ScaleView scaleView;

  public CtlPhotoEraserCropBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView, View scaleFrame, ScaleView scaleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.scaleFrame = scaleFrame;
    this.scaleView = scaleView;
  }

  @NonNull
  public static CtlPhotoEraserCropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CtlPhotoEraserCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the caller adds the view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CtlPhotoEraserCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CtlPhotoEraserCropBinding>inflateInternal(inflater, R.layout.ctl_photo_eraser_crop, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static CtlPhotoEraserCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attaching, so the returned root view is detached.
    return ViewDataBinding.<CtlPhotoEraserCropBinding>inflateInternal(inflater, R.layout.ctl_photo_eraser_crop, null, false, component);
  }

  public static CtlPhotoEraserCropBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CtlPhotoEraserCropBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from ctl_photo_eraser_crop.
    return (CtlPhotoEraserCropBinding)bind(component, view, R.layout.ctl_photo_eraser_crop);
  }
}
