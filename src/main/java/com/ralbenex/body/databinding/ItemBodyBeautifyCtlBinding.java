/*
 * Holds the two views of the item_body_beautify_ctl layout, a SuperTextView and an ImageView, as
 * final fields, and offers static factories that inflate the layout or bind to a view already
 * inflated from it. Each factory without a component argument passes
 * DataBindingUtil.getDefaultComponent() to its counterpart, so every path reaches inflateInternal
 * or bind with this layout id.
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
import com.ralbenex.commont.widget.SuperTextView;

public abstract class ItemBodyBeautifyCtlBinding extends ViewDataBinding {

  @NonNull
  public final SuperTextView superTextView;

  @NonNull
  public final ImageView tagView;

  /**
   * The views arrive already resolved from the subclass, superTextView then tagView, and stay
   * fixed for the life of the binding.
   */
  public ItemBodyBeautifyCtlBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SuperTextView superTextView, ImageView tagView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.superTextView = superTextView;
    this.tagView = tagView;
  }

  @NonNull
  public static ItemBodyBeautifyCtlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemBodyBeautifyCtlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and a false attach flag: the root is returned detached.
    return ViewDataBinding.<ItemBodyBeautifyCtlBinding>inflateInternal(inflater, R.layout.item_body_beautify_ctl, null, false, component);
  }

  @NonNull
  public static ItemBodyBeautifyCtlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemBodyBeautifyCtlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemBodyBeautifyCtlBinding>inflateInternal(inflater, R.layout.item_body_beautify_ctl, root, attachToRoot, component);
  }

  public static ItemBodyBeautifyCtlBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemBodyBeautifyCtlBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from item_body_beautify_ctl.
    return (ItemBodyBeautifyCtlBinding)bind(component, view, R.layout.item_body_beautify_ctl);
  }
}
