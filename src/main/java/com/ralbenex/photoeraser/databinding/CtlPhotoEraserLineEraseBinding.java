/*
 * Holds direct references to the two ComposeView children of the ctl_photo_eraser_line_erase
 * layout, and offers static factories that either inflate that layout or attach to a root that is
 * already inflated. Every factory ends in a ViewDataBinding helper called with the layout id, and
 * its result is cast to this type. The overloads without a component argument fill in
 * DataBindingUtil's default component.
 */
package com.ralbenex.photoeraser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.photoeraser.R;

public abstract class CtlPhotoEraserLineEraseBinding extends ViewDataBinding {
  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final ComposeView goView;

  /**
   * A subclass passes in both views after finding them in the inflated tree; _localFieldCount is
   * the number of observable fields the binding tracks.
   */
  public CtlPhotoEraserLineEraseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ComposeView composeView, ComposeView goView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.composeView = composeView;
    this.goView = goView;
  }

  @Deprecated
  public static CtlPhotoEraserLineEraseBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id chooses which binding class is built, so the cast only holds when view is the
    // root of ctl_photo_eraser_line_erase.
    return (CtlPhotoEraserLineEraseBinding)bind(component, view, R.layout.ctl_photo_eraser_line_erase);
  }

  public static CtlPhotoEraserLineEraseBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CtlPhotoEraserLineEraseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and false, the root comes back detached, and LayoutInflater then ignores
    // the layout parameters written on the root in XML.
    return inflate(inflater, null, false, component);
  }

  @Deprecated
  @NonNull
  public static CtlPhotoEraserLineEraseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return (CtlPhotoEraserLineEraseBinding)inflateInternal(inflater, R.layout.ctl_photo_eraser_line_erase, parent, attachToParent, component);
  }

  @NonNull
  public static CtlPhotoEraserLineEraseBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the deprecated overload, with the default component filled in.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CtlPhotoEraserLineEraseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }
}
