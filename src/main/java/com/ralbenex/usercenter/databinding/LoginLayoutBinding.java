/*
 * Gives typed access to two FrameLayouts, container and content, in the login_layout layout. It
 * also provides static bind and inflate entry points. Overloads without a component supply
 * DataBindingUtil.getDefaultComponent() and forward to the component versions. Those versions pass
 * R.layout.login_layout to ViewDataBinding and cast the result.
 */
package com.ralbenex.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.usercenter.R;

public abstract class LoginLayoutBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final FrameLayout content;

  /**
   * Takes container first and then content; the subclass must pass them in this order, whatever
   * their slots are.
   */
  public LoginLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout container, FrameLayout content) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.content = content;
  }

  @Deprecated
  public static LoginLayoutBinding bindWithComponent(@NonNull View root,
      @Nullable Object component) {
    // Binds an existing login_layout root, and the cast expects the lookup for that layout id to
    // return this type.
    return (LoginLayoutBinding)bind(component, root, R.layout.login_layout);
  }

  public static LoginLayoutBinding bind(@NonNull View root) {
    return bindWithComponent(root, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the root comes back detached.
    return (LoginLayoutBinding)ViewDataBinding.<LoginLayoutBinding>inflateInternal(inflater, R.layout.login_layout, null, false, component);
  }

  @Deprecated
  @NonNull
  public static LoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the view is added to root during inflation, so root must then be set.
    return (LoginLayoutBinding)ViewDataBinding.<LoginLayoutBinding>inflateInternal(inflater, R.layout.login_layout, root, attachToRoot, component);
  }

  @NonNull
  public static LoginLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Adds the default component and reaches the same inflateInternal call.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes parent and attach flag through and adds only the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
