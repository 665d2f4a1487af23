/*
 * Wraps the ctl_photo_eraser_patch layout through three fields: the ivGo image, a plain line view
 * and the tscSize slider. The static bind and inflate overloads pass the layout id to the
 * ViewDataBinding helpers and cast the result to this type. Overloads that take no component use
 * DataBindingUtil's default component and forward to the deprecated versions.
 */
package com.ralbenex.photoeraser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.slider.TextSliderCompat;
import com.ralbenex.photoeraser.R;

public abstract class CtlPhotoEraserPatchBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivGo;

  @NonNull
  public final View line;

  @NonNull
  public final TextSliderCompat tscSize;

  /**
   * Subclasses hand in all three views after finding them in the inflated tree; _localFieldCount
   * is the number of observable fields the base class tracks.
   */
  public CtlPhotoEraserPatchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivGo, View line, TextSliderCompat tscSize) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivGo = ivGo;
    this.line = line;
    this.tscSize = tscSize;
  }

  @Deprecated
  public static CtlPhotoEraserPatchBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id decides which binding class is created, so the cast only holds when view is
    // the root of ctl_photo_eraser_patch.
    return (CtlPhotoEraserPatchBinding)bind(component, view, R.layout.ctl_photo_eraser_patch);
  }

  public static CtlPhotoEraserPatchBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CtlPhotoEraserPatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with false returns a detached root, and LayoutInflater then discards the
    // root's XML layout parameters.
    return inflate(inflater, null, false, component);
  }

  @Deprecated
  @NonNull
  public static CtlPhotoEraserPatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return (CtlPhotoEraserPatchBinding)inflateInternal(inflater, R.layout.ctl_photo_eraser_patch, parent, attachToParent, component);
  }

  @NonNull
  public static CtlPhotoEraserPatchBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the deprecated overload, with DataBindingUtil's default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CtlPhotoEraserPatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true, the inflated root is added to parent.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }
}
