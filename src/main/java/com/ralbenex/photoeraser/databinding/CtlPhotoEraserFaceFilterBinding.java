/*
 * Gives typed access to the center slider and face filter view of the ctl_photo_eraser_face_filter
 * layout, plus the factories that create a binding for it. bind and inflate without a component
 * fetch the default one and delegate to the deprecated overloads. Those pass the layout id to
 * ViewDataBinding.bind or inflateInternal and cast what comes back.
 */
package com.ralbenex.photoeraser.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralbenex.photoeraser.R;

public abstract class CtlPhotoEraserFaceFilterBinding extends androidx.databinding.ViewDataBinding {

  @NonNull
  public final com.ralbenex.commont.widget.slider.SliderCompat centerSlider;
  @NonNull
  public final com.ralbenex.fu.widget.FaceFilterView faceFilterView;

  /**
   * Only two views get fields here; any other child of the layout is reachable through getRoot but
   * has no field.
   */
  public CtlPhotoEraserFaceFilterBinding(Object _bindingComponent, View _root, int _localFieldCount, com.ralbenex.commont.widget.slider.SliderCompat centerSlider, com.ralbenex.fu.widget.FaceFilterView faceFilterView) {
      super(_bindingComponent, _root, _localFieldCount);
      this.centerSlider = centerSlider;
      this.faceFilterView = faceFilterView;
  }

  @Deprecated
  public static CtlPhotoEraserFaceFilterBinding bindWithComponent(@NonNull View root, @Nullable Object component) {
      return (CtlPhotoEraserFaceFilterBinding)bind(component, root, R.layout.ctl_photo_eraser_face_filter);
  }

  public static CtlPhotoEraserFaceFilterBinding bind(@NonNull View root) {
      return bindWithComponent(root, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CtlPhotoEraserFaceFilterBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
      // Uses a null parent and attachToRoot false, so the caller must add the returned root to a
      // container.
      return (CtlPhotoEraserFaceFilterBinding)inflateInternal(inflater, R.layout.ctl_photo_eraser_face_filter,  null, false, component);
  }

  @Deprecated
  @NonNull
  public static  CtlPhotoEraserFaceFilterBinding inflate(@NonNull  LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
      // Passing root with attachToRoot false still lets inflation use root to build the top
      // element's layout params.
      return (CtlPhotoEraserFaceFilterBinding)inflateInternal(inflater, R.layout.ctl_photo_eraser_face_filter , root, attachToRoot, component);
  }

  @NonNull
  public static  CtlPhotoEraserFaceFilterBinding inflate(@NonNull  LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static  CtlPhotoEraserFaceFilterBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

}
