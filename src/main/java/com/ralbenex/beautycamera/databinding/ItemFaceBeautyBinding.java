/*
 * Gives typed access to the three views of the item_face_beauty layout: a plain View called point,
 * a SuperTextView and an ImageView. Callers get an instance from the static bind or inflate
 * methods. The overloads without a component fetch DataBindingUtil.getDefaultComponent() and pass
 * it to the @Deprecated overloads that take one. Every path therefore ends in ViewDataBinding.bind
 * or inflateInternal with R.layout.item_face_beauty.
 */
package com.ralbenex.beautycamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.beautycamera.R;
import com.ralbenex.commont.widget.SuperTextView;

public abstract class ItemFaceBeautyBinding extends ViewDataBinding {
  @NonNull
  public final View point;

  @NonNull
  public final SuperTextView superView;

  @NonNull
  public final ImageView tag;

  public ItemFaceBeautyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View point, SuperTextView superView, ImageView tag) {
    super(_bindingComponent, _root, _localFieldCount);
    this.point = point;
    this.superView = superView;
    this.tag = tag;
  }

  @Deprecated
  public static ItemFaceBeautyBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets ViewDataBinding choose the binding class for item_face_beauty; the cast
    // holds only when the view was built from that layout.
    return (ItemFaceBeautyBinding)bind(component, view, R.layout.item_face_beauty);
  }

  public static ItemFaceBeautyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemFaceBeautyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // As with LayoutInflater, root supplies layout params even when attachToRoot is false, and the
    // inflated tree is added to root only when attachToRoot is true.
    return (ItemFaceBeautyBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_face_beauty, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemFaceBeautyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attaching, the caller must add the binding's root view to a hierarchy
    // itself.
    return (ItemFaceBeautyBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_face_beauty, null, false, component);
  }

  @NonNull
  public static ItemFaceBeautyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemFaceBeautyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
}
