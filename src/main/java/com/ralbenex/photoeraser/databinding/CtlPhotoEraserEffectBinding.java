/*
 * Holds the background view, center slider and filter list of the ctl_photo_eraser_effect layout,
 * with static bind and inflate factories that return them as this type. Each factory passes the
 * layout id to ViewDataBinding and fills in the default DataBindingComponent when the caller gives
 * none. The constructor only assigns the three views it receives.
 */
package com.ralbenex.photoeraser.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralbenex.photoeraser.R;

public abstract class CtlPhotoEraserEffectBinding extends androidx.databinding.ViewDataBinding {

  @NonNull
  public final android.view.View bgView;
  @NonNull
  public final com.ralbenex.commont.widget.slider.SliderCompat centerSlider;
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView filterList;

  /**
   * _localFieldCount is passed straight to ViewDataBinding, which sizes its observed-field storage
   * from it.
   */
  public CtlPhotoEraserEffectBinding(Object _bindingComponent, View _root, int _localFieldCount, android.view.View bgView, com.ralbenex.commont.widget.slider.SliderCompat centerSlider, androidx.recyclerview.widget.RecyclerView filterList) {
      super(_bindingComponent, _root, _localFieldCount);
      this.bgView = bgView;
      this.centerSlider = centerSlider;
      this.filterList = filterList;
  }

  @Deprecated
  public static CtlPhotoEraserEffectBinding bindWithComponent(@NonNull View root, @Nullable Object component) {
      return (CtlPhotoEraserEffectBinding)bind(component, root, R.layout.ctl_photo_eraser_effect);
  }

  /**
   * Binds an already inflated view, so the root must come from this layout or the cast inside
   * bindWithComponent fails.
   */
  public static CtlPhotoEraserEffectBinding bind(@NonNull View root) {
      return bindWithComponent(root, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * The deprecated overloads are the only place where the layout id is named, and each
   * non-deprecated factory calls one of them.
   */
  @Deprecated
  @NonNull
  public static CtlPhotoEraserEffectBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
      return (CtlPhotoEraserEffectBinding)inflateInternal(inflater, R.layout.ctl_photo_eraser_effect,  null, false, component);
  }

  @Deprecated
  @NonNull
  public static  CtlPhotoEraserEffectBinding inflate(@NonNull  LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
      return (CtlPhotoEraserEffectBinding)inflateInternal(inflater, R.layout.ctl_photo_eraser_effect , root, attachToRoot, component);
  }

  @NonNull
  public static  CtlPhotoEraserEffectBinding inflate(@NonNull  LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static  CtlPhotoEraserEffectBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

}
