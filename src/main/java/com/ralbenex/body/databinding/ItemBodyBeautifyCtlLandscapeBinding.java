/*
 * Holds the three views of the item_body_beautify_ctl_landscape layout (SuperTextView, ShapeView
 * and ImageView) as final fields, with static factories that inflate the layout or bind an
 * existing view of it. Factories lacking a component argument supply
 * DataBindingUtil.getDefaultComponent() and delegate, so every inflation goes through
 * inflateInternal and every bind through bind with this layout id. A subclass builds the instance
 * by passing the resolved views to the constructor.
 */
package com.ralbenex.body.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.body.R;
import com.ralbenex.commont.widget.ShapeView;
import com.ralbenex.commont.widget.SuperTextView;

public abstract class ItemBodyBeautifyCtlLandscapeBinding extends ViewDataBinding {

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ShapeView shapeView;

  @NonNull
  public final SuperTextView superTextView;

  /**
   * Parameters come in the order superTextView, shapeView, imageView, which is not the field
   * declaration order; callers must match it.
   */
  public ItemBodyBeautifyCtlLandscapeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, SuperTextView superTextView, ShapeView shapeView, ImageView imageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.superTextView = superTextView;
    this.shapeView = shapeView;
    this.imageView = imageView;
  }

  @NonNull
  public static ItemBodyBeautifyCtlLandscapeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemBodyBeautifyCtlLandscapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attach false returns the root unattached.
    return ViewDataBinding.<ItemBodyBeautifyCtlLandscapeBinding>inflateInternal(inflater, R.layout.item_body_beautify_ctl_landscape, null, false, component);
  }

  @NonNull
  public static ItemBodyBeautifyCtlLandscapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemBodyBeautifyCtlLandscapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemBodyBeautifyCtlLandscapeBinding>inflateInternal(inflater, R.layout.item_body_beautify_ctl_landscape, root, attachToRoot, component);
  }

  public static ItemBodyBeautifyCtlLandscapeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemBodyBeautifyCtlLandscapeBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the view having been inflated from item_body_beautify_ctl_landscape.
    return (ItemBodyBeautifyCtlLandscapeBinding)bind(component, view, R.layout.item_body_beautify_ctl_landscape);
  }
}
