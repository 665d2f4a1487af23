/*
 * Wraps the ctl_bb_face_filter layout, exposing its SliderCompat and FaceFilterView as final
 * fields that the concrete subclass fills after mapping. It also provides static factories to bind
 * or inflate the layout. Each public factory path ends in the library's bind or inflateInternal
 * with R.layout.ctl_bb_face_filter. The shorter overloads first supply
 * DataBindingUtil.getDefaultComponent(). The result of each library call is cast down to this
 * class.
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
import com.ralbenex.commont.widget.slider.SliderCompat;
import com.ralbenex.fu.widget.FaceFilterView;

public abstract class CtlBbFaceFilterBinding extends ViewDataBinding {
  @NonNull
  public final SliderCompat centerSlider;

  /**
   * Non-null per its annotation. The subclass reads it from slot 2 of the mapped array, keyed by
   * the id face_filter_view.
   */
  @NonNull
  public final FaceFilterView faceFilterView;

  public CtlBbFaceFilterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SliderCompat centerSlider, FaceFilterView faceFilterView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.centerSlider = centerSlider;
    this.faceFilterView = faceFilterView;
  }

  @Deprecated
  public static CtlBbFaceFilterBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    return (CtlBbFaceFilterBinding)bind(component, view, R.layout.ctl_bb_face_filter);
  }

  public static CtlBbFaceFilterBinding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CtlBbFaceFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with a null parent and attachToRoot false.
    return (CtlBbFaceFilterBinding)inflateInternal(inflater, R.layout.ctl_bb_face_filter, null, false, component);
  }

  @Deprecated
  @NonNull
  public static CtlBbFaceFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (CtlBbFaceFilterBinding)inflateInternal(inflater, R.layout.ctl_bb_face_filter, root, attachToRoot, component);
  }

  @NonNull
  public static CtlBbFaceFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CtlBbFaceFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form, using the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
