/*
 * Wraps the compose controls layout, whose only exposed view is a ComposeView that hosts Jetpack
 * Compose content inside this View-based layout. inflate creates the layout and bind wraps a view
 * already inflated from it. The overloads without a component pass DataBindingUtil's default
 * component and then use the ctl_photo_eraser_compose layout id.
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

public abstract class CtlPhotoEraserComposeBinding extends ViewDataBinding {
  @NonNull
  public final ComposeView composeView;

  public CtlPhotoEraserComposeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ComposeView composeView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.composeView = composeView;
  }

  @NonNull
  public static CtlPhotoEraserComposeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CtlPhotoEraserComposeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the caller adds the view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CtlPhotoEraserComposeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CtlPhotoEraserComposeBinding>inflateInternal(inflater, R.layout.ctl_photo_eraser_compose, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static CtlPhotoEraserComposeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attaching, so the ComposeView that forms the root comes back detached.
    return ViewDataBinding.<CtlPhotoEraserComposeBinding>inflateInternal(inflater, R.layout.ctl_photo_eraser_compose, null, false, component);
  }

  public static CtlPhotoEraserComposeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CtlPhotoEraserComposeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from ctl_photo_eraser_compose.
    return (CtlPhotoEraserComposeBinding)bind(component, view, R.layout.ctl_photo_eraser_compose);
  }
}
