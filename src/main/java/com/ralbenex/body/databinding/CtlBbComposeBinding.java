/*
 * Holds the typed view references for the ctl_bb_compose layout, here a single ComposeView, and
 * gives static factories that either attach to an existing view tree or inflate the layout. Every
 * factory ends in the library's bind or inflateInternal with R.layout.ctl_bb_compose. The
 * overloads without a component argument pass DataBindingUtil.getDefaultComponent() to their
 * twins. The concrete subclass supplies the view and the dirty-flag logic.
 */
package com.ralbenex.body.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.body.R;

public abstract class CtlBbComposeBinding extends ViewDataBinding {
  @NonNull
  public final ComposeView composeView;

  public CtlBbComposeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ComposeView composeView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.composeView = composeView;
  }

  @Deprecated
  public static CtlBbComposeBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    // The cast needs the library to resolve the view to a binding of this class, so the view must
    // come from the ctl_bb_compose layout.
    return (CtlBbComposeBinding)bind(component, view, R.layout.ctl_bb_compose);
  }

  public static CtlBbComposeBinding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CtlBbComposeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and attachToRoot false, so the returned root is detached and
    // gets no layout params from a parent.
    return (CtlBbComposeBinding)inflateInternal(inflater, R.layout.ctl_bb_compose, null, false, component);
  }

  @Deprecated
  @NonNull
  public static CtlBbComposeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (CtlBbComposeBinding)inflateInternal(inflater, R.layout.ctl_bb_compose, root, attachToRoot, component);
  }

  @NonNull
  public static CtlBbComposeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CtlBbComposeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
