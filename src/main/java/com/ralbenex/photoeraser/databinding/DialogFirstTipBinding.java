/*
 * Gives typed access to the two views of the dialog_first_tip layout, a MaskView and a TextView,
 * and provides the static helpers that create that access. Each inflate overload ends in
 * ViewDataBinding.inflateInternal with the same layout id, and each bind overload ends in the
 * library's bind lookup. The concrete DialogFirstTipBindingImpl finds the views and passes them in
 * through the constructor.
 */
package com.ralbenex.photoeraser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.photoeraser.R;
import com.ralbenex.photoeraser.controller.deleteobject.tip.MaskView;

public abstract class DialogFirstTipBinding extends ViewDataBinding {
  @NonNull
  public final MaskView mask;

  @NonNull
  public final TextView tip;

  /**
   * Both fields are final and set only here, from views the caller has already found in the
   * inflated tree.
   */
  public DialogFirstTipBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaskView mask, TextView tip) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mask = mask;
    this.tip = tip;
  }

  @NonNull
  public static DialogFirstTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the app-wide default component, which is null unless one was set through
    // DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFirstTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogFirstTipBinding>inflateInternal(inflater, R.layout.dialog_first_tip, root, attachToRoot, component);
  }

  @NonNull
  public static DialogFirstTipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFirstTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Because the parent is null and attachToRoot is false, the inflated root comes back detached
    // and its layout params are not resolved against any parent.
    return ViewDataBinding.<DialogFirstTipBinding>inflateInternal(inflater, R.layout.dialog_first_tip, null, false, component);
  }

  public static DialogFirstTipBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogFirstTipBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view's tree came from dialog_first_tip, because the lookup is keyed by
    // that layout id.
    return (DialogFirstTipBinding)bind(component, view, R.layout.dialog_first_tip);
  }
}
