/*
 * Holds references for the ctl_bb_facial_remodeling layout: a SimpleIndicatorView and a nested
 * CtlBbSkinBinding for an included layout. It also offers static factories to bind or inflate the
 * layout. The nested field is itself a binding rather than a view, so code reaches the included
 * layout's views through skinBinding. Factories without a component pass
 * DataBindingUtil.getDefaultComponent() and end in the library with
 * R.layout.ctl_bb_facial_remodeling.
 */
package com.ralbenex.body.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.body.R;
import com.ralbenex.bodybeautify.controller.facialremodeling.SimpleIndicatorView;

public abstract class CtlBbFacialRemodelingBinding extends ViewDataBinding {
  @NonNull
  public final SimpleIndicatorView indicatorView;

  /**
   * The concrete subclass forwards the lifecycle owner, invalidation, pending checks and execution
   * to this child binding.
   */
  @NonNull
  public final CtlBbSkinBinding skinBinding;

  public CtlBbFacialRemodelingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SimpleIndicatorView indicatorView, CtlBbSkinBinding skinBinding) {
    super(_bindingComponent, _root, _localFieldCount);
    this.indicatorView = indicatorView;
    this.skinBinding = skinBinding;
  }

  @Deprecated
  public static CtlBbFacialRemodelingBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    // The cast succeeds only if the library resolves the view to this binding class.
    return (CtlBbFacialRemodelingBinding)bind(component, view, R.layout.ctl_bb_facial_remodeling);
  }

  public static CtlBbFacialRemodelingBinding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CtlBbFacialRemodelingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Detached inflation: null parent, attachToRoot false.
    return (CtlBbFacialRemodelingBinding)inflateInternal(inflater, R.layout.ctl_bb_facial_remodeling, null, false, component);
  }

  @Deprecated
  @NonNull
  public static CtlBbFacialRemodelingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (CtlBbFacialRemodelingBinding)inflateInternal(inflater, R.layout.ctl_bb_facial_remodeling, root, attachToRoot, component);
  }

  @NonNull
  public static CtlBbFacialRemodelingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CtlBbFacialRemodelingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
