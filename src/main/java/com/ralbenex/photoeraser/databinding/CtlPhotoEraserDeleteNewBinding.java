/*
 * Declares the typed view fields for the ctl_photo_eraser_delete_new layout and the static entry
 * points that produce a binding for it. Every bind and inflate overload ends in
 * ViewDataBinding.bind or inflateInternal with that layout id. The overloads without a component
 * argument first fetch DataBindingUtil.getDefaultComponent. The constructor only stores the seven
 * views it is given, so a subclass must resolve them from the inflated tree before calling it.
 */
package com.ralbenex.photoeraser.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralbenex.photoeraser.R;

public abstract class CtlPhotoEraserDeleteNewBinding extends androidx.databinding.ViewDataBinding {

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout animateGroup;
  @NonNull
  public final androidx.compose.ui.platform.ComposeView effectList;
  @NonNull
  public final com.ralbenex.commont.widget.SuperTextView erase;
  @NonNull
  public final com.ralbenex.photoeraser.utils.VisibilityImageView go;
  @NonNull
  public final com.ralbenex.commont.widget.SuperTextView lasso;
  @NonNull
  public final com.ralbenex.commont.widget.SuperTextView pen;
  @NonNull
  public final com.ralbenex.commont.widget.slider.TextSliderCompat tscSize;

  /**
   * Parameters arrive in field order, which is alphabetical here, so a caller must match positions
   * rather than view ids. For example, swapping the pen and lasso arguments would compile, since
   * both are SuperTextView, and would silently bind pen to the lasso view.
   */
  public CtlPhotoEraserDeleteNewBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.constraintlayout.widget.ConstraintLayout animateGroup, androidx.compose.ui.platform.ComposeView effectList, com.ralbenex.commont.widget.SuperTextView erase, com.ralbenex.photoeraser.utils.VisibilityImageView go, com.ralbenex.commont.widget.SuperTextView lasso, com.ralbenex.commont.widget.SuperTextView pen, com.ralbenex.commont.widget.slider.TextSliderCompat tscSize) {
      super(_bindingComponent, _root, _localFieldCount);
      this.animateGroup = animateGroup;
      this.effectList = effectList;
      this.erase = erase;
      this.go = go;
      this.lasso = lasso;
      this.pen = pen;
      this.tscSize = tscSize;
  }

  @Deprecated
  public static CtlPhotoEraserDeleteNewBinding bindWithComponent(@NonNull View root, @Nullable Object component) {
      // The cast assumes the layout id resolves to a subclass of this type. If the root was
      // inflated from another layout, a ClassCastException results.
      return (CtlPhotoEraserDeleteNewBinding)bind(component, root, R.layout.ctl_photo_eraser_delete_new);
  }

  public static CtlPhotoEraserDeleteNewBinding bind(@NonNull View root) {
      return bindWithComponent(root, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CtlPhotoEraserDeleteNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
      // Inflates without a parent and without attaching, so layout params from the root element
      // are not resolved against any container.
      return (CtlPhotoEraserDeleteNewBinding)inflateInternal(inflater, R.layout.ctl_photo_eraser_delete_new,  null, false, component);
  }

  @Deprecated
  @NonNull
  public static  CtlPhotoEraserDeleteNewBinding inflate(@NonNull  LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
      return (CtlPhotoEraserDeleteNewBinding)inflateInternal(inflater, R.layout.ctl_photo_eraser_delete_new , root, attachToRoot, component);
  }

  @NonNull
  public static  CtlPhotoEraserDeleteNewBinding inflate(@NonNull  LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static  CtlPhotoEraserDeleteNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

}
