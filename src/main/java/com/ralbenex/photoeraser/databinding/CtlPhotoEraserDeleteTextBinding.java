/*
 * Exposes the four named views of the ctl_photo_eraser_delete_text layout as final fields and
 * offers bind and inflate factories for it. The plain bind(View) and the inflate overloads without
 * a component fetch DataBindingUtil.getDefaultComponent. They then forward to the deprecated
 * component-taking versions, which call ViewDataBinding.bind or inflateInternal with the layout id
 * and cast the result to this type.
 */
package com.ralbenex.photoeraser.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralbenex.photoeraser.R;

public abstract class CtlPhotoEraserDeleteTextBinding extends androidx.databinding.ViewDataBinding {

  @NonNull
  public final com.ralbenex.commont.widget.SuperTextView detection;
  @NonNull
  public final androidx.constraintlayout.utils.widget.ImageFilterView go;
  @NonNull
  public final com.ralbenex.commont.widget.ShapeView line;
  @NonNull
  public final com.ralbenex.commont.widget.SuperTextView multipleChoice;

  public CtlPhotoEraserDeleteTextBinding(Object _bindingComponent, View _root, int _localFieldCount, com.ralbenex.commont.widget.SuperTextView detection, androidx.constraintlayout.utils.widget.ImageFilterView go, com.ralbenex.commont.widget.ShapeView line, com.ralbenex.commont.widget.SuperTextView multipleChoice) {
      super(_bindingComponent, _root, _localFieldCount);
      this.detection = detection;
      this.go = go;
      this.line = line;
      this.multipleChoice = multipleChoice;
  }

  @Deprecated
  public static CtlPhotoEraserDeleteTextBinding bindWithComponent(@NonNull View root, @Nullable Object component) {
      // The layout id tells bind which concrete binding to build for this root, and the cast fails
      // if that binding is not a subtype of this class.
      return (CtlPhotoEraserDeleteTextBinding)bind(component, root, R.layout.ctl_photo_eraser_delete_text);
  }

  public static CtlPhotoEraserDeleteTextBinding bind(@NonNull View root) {
      return bindWithComponent(root, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CtlPhotoEraserDeleteTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
      return (CtlPhotoEraserDeleteTextBinding)inflateInternal(inflater, R.layout.ctl_photo_eraser_delete_text,  null, false, component);
  }

  @Deprecated
  @NonNull
  public static  CtlPhotoEraserDeleteTextBinding inflate(@NonNull  LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
      // With attachToRoot true, the inflated tree is added to root, which then needs to be
      // non-null.
      return (CtlPhotoEraserDeleteTextBinding)inflateInternal(inflater, R.layout.ctl_photo_eraser_delete_text , root, attachToRoot, component);
  }

  @NonNull
  public static  CtlPhotoEraserDeleteTextBinding inflate(@NonNull  LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static  CtlPhotoEraserDeleteTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

}
