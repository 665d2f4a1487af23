/*
 * Exposes the single TextSliderCompat of the ctl_photo_eraser_quick_delete layout. The static bind
 * and inflate factories give the layout id to the ViewDataBinding helpers and cast the result to
 * this type. The overloads without a component pass DataBindingUtil's default component on to the
 * deprecated ones.
 */
package com.ralbenex.photoeraser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.slider.TextSliderCompat;
import com.ralbenex.photoeraser.R;

public abstract class CtlPhotoEraserQuickDeleteBinding extends ViewDataBinding {
  @NonNull
  public final TextSliderCompat slider;

  /**
   * A subclass supplies the slider after finding it in the inflated tree; _localFieldCount is the
   * number of observable fields the base class tracks.
   */
  public CtlPhotoEraserQuickDeleteBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextSliderCompat slider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.slider = slider;
  }

  @Deprecated
  public static CtlPhotoEraserQuickDeleteBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding class, so the cast only holds when view is the root of
    // ctl_photo_eraser_quick_delete.
    return (CtlPhotoEraserQuickDeleteBinding)bind(component, view, R.layout.ctl_photo_eraser_quick_delete);
  }

  public static CtlPhotoEraserQuickDeleteBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CtlPhotoEraserQuickDeleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with false gives a detached root, and LayoutInflater then ignores the root's
    // XML layout parameters.
    return inflate(inflater, null, false, component);
  }

  @Deprecated
  @NonNull
  public static CtlPhotoEraserQuickDeleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return (CtlPhotoEraserQuickDeleteBinding)inflateInternal(inflater, R.layout.ctl_photo_eraser_quick_delete, parent, attachToParent, component);
  }

  @NonNull
  public static CtlPhotoEraserQuickDeleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CtlPhotoEraserQuickDeleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true, the inflated root is added to parent.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }
}
