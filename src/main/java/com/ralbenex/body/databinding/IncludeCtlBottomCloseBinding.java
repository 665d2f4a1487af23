/*
 * Exposes the views of the include_ctl_bottom_close layout, three ImageViews and a TextView, as
 * final fields, and offers static factories that either inflate that layout or attach to a view
 * already inflated from it. Every factory without a component argument fills in
 * DataBindingUtil.getDefaultComponent() and delegates to the overload that takes one, so every
 * path ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with the same layout id.
 */
package com.ralbenex.body.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.body.R;

public abstract class IncludeCtlBottomCloseBinding extends ViewDataBinding {

  @NonNull
  public final ImageView ivCancel;

  @NonNull
  public final ImageView ivConfirm;

  @NonNull
  public final ImageView ivQuestionMark;

  @NonNull
  public final TextView tvCtlTitle;

  /**
   * Receives views already resolved by a subclass and stores them once; the fields are final, so a
   * binding instance never points at other views later.
   */
  public IncludeCtlBottomCloseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivCancel, ImageView ivConfirm, ImageView ivQuestionMark, TextView tvCtlTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCancel = ivCancel;
    this.ivConfirm = ivConfirm;
    this.ivQuestionMark = ivQuestionMark;
    this.tvCtlTitle = tvCtlTitle;
  }

  @NonNull
  public static IncludeCtlBottomCloseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static IncludeCtlBottomCloseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the root view comes back detached and the
    // caller must add it to a hierarchy itself.
    return ViewDataBinding.<IncludeCtlBottomCloseBinding>inflateInternal(inflater, R.layout.include_ctl_bottom_close, null, false, component);
  }

  @NonNull
  public static IncludeCtlBottomCloseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static IncludeCtlBottomCloseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<IncludeCtlBottomCloseBinding>inflateInternal(inflater, R.layout.include_ctl_bottom_close, root, attachToRoot, component);
  }

  public static IncludeCtlBottomCloseBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static IncludeCtlBottomCloseBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Looks the view up against include_ctl_bottom_close; the cast to this type relies on the view
    // having been inflated from that layout.
    return (IncludeCtlBottomCloseBinding)bind(component, view, R.layout.include_ctl_bottom_close);
  }
}
