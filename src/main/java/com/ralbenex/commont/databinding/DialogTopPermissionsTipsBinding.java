/*
 * Abstract binding for the dialog_top_permissions_tips layout that exposes its single TextView.
 * Each bind and inflate overload ends in ViewDataBinding.bind or inflateInternal with this layout
 * id. The overloads without a component argument supply DataBindingUtil's default component, and
 * the ones that take a component are marked deprecated.
 */
package com.ralbenex.commont.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.R;

public abstract class DialogTopPermissionsTipsBinding extends ViewDataBinding {
  @NonNull
  public final TextView tipsText;

  /**
   * _localFieldCount is passed through to ViewDataBinding as the number of observable slots the
   * subclass may register; the implementation passes 0.
   */
  public DialogTopPermissionsTipsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView tipsText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tipsText = tipsText;
  }

  @Deprecated
  public static DialogTopPermissionsTipsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast depends on the binding created for this layout id being of this type.
    return (DialogTopPermissionsTipsBinding)bind(component, view, R.layout.dialog_top_permissions_tips);
  }

  public static DialogTopPermissionsTipsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogTopPermissionsTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false inflates a detached view, so the root takes no layout
    // params from a parent.
    return ViewDataBinding.<DialogTopPermissionsTipsBinding>inflateInternal(inflater, R.layout.dialog_top_permissions_tips, null, false, component);
  }

  @NonNull
  public static DialogTopPermissionsTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogTopPermissionsTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated view is added to root.
    return ViewDataBinding.<DialogTopPermissionsTipsBinding>inflateInternal(inflater, R.layout.dialog_top_permissions_tips, root, attachToRoot, component);
  }

  @NonNull
  public static DialogTopPermissionsTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
