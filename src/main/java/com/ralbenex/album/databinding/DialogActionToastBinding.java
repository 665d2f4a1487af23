/*
 * Holds typed references to the two views of the dialog_action_toast layout: an ImageView and a
 * TextView, each in a final field set once by the constructor. Callers get an instance through the
 * static bind and inflate methods. The shorter overloads add DataBindingUtil's default component
 * and pass the call on to the longer ones. Those either map a view tree that is already inflated
 * or inflate the layout first and then map it.
 */
package com.ralbenex.album.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.album.R;

public abstract class DialogActionToastBinding extends ViewDataBinding {
  @NonNull
  public final ImageView img;

  @NonNull
  public final TextView tip;

  /**
   * Receives views the subclass has already looked up. The int goes to ViewDataBinding as the
   * number of observable fields to track.
   */
  public DialogActionToastBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView img, TextView tip) {
    super(_bindingComponent, _root, _localFieldCount);
    this.img = img;
    this.tip = tip;
  }

  public static DialogActionToastBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogActionToastBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (DialogActionToastBinding)bind(component, view, R.layout.dialog_action_toast);
  }

  @NonNull
  public static DialogActionToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated tree is added to root. With false, root only supplies
    // layout parameters for the new view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogActionToastBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given here, so the root's layout parameters are not resolved against a
    // container until the caller adds the view somewhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogActionToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (DialogActionToastBinding)inflateInternal(inflater, R.layout.dialog_action_toast, null, false, component);
  }

  @Deprecated
  @NonNull
  public static DialogActionToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (DialogActionToastBinding)inflateInternal(inflater, R.layout.dialog_action_toast, root, attachToRoot, component);
  }
}
