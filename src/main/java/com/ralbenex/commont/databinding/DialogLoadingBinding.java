/*
 * Exposes the cancel TextView, the loadTag TextView and the SpinKitView spinner of the
 * dialog_loading layout as final fields, together with static factories that inflate the layout or
 * bind an existing view to it. Each factory reaches ViewDataBinding's bind or inflateInternal with
 * R.layout.dialog_loading and casts the result. Overloads without a component fill in
 * DataBindingUtil.getDefaultComponent(), and the overloads that take one are deprecated.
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
import com.github.ybq.android.spinkit.SpinKitView;

public abstract class DialogLoadingBinding extends ViewDataBinding {
  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView loadTag;

  @NonNull
  public final SpinKitView spinKit;

  /**
   * Parameters follow field order (cancel, loadTag, spinKit), which is the reverse of their map
   * slots (3, 2, 1). Both TextViews share a type, so swapping them would compile.
   */
  public DialogLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cancel, TextView loadTag, SpinKitView spinKit) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancel = cancel;
    this.loadTag = loadTag;
    this.spinKit = spinKit;
  }

  @Deprecated
  public static DialogLoadingBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    // Casts the result, so the view must have been bound with the dialog_loading layout.
    return (DialogLoadingBinding)bind(component, view, R.layout.dialog_loading);
  }

  public static DialogLoadingBinding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching; the caller adds the view to a container.
    return (DialogLoadingBinding)inflateInternal(inflater, R.layout.dialog_loading, null, false, component);
  }

  @Deprecated
  @NonNull
  public static DialogLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When root is non-null, attachToRoot decides whether the inflated root is added to it.
    return (DialogLoadingBinding)inflateInternal(inflater, R.layout.dialog_loading, root, attachToRoot, component);
  }

  @NonNull
  public static DialogLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
