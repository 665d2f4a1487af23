/*
 * Exposes the four id'd views of the home_vip_single layout (one Button and three TextViews) as
 * final fields, with bind and inflate factories. The views arrive in the constructor already cast
 * by a subclass. Each factory resolves through ViewDataBinding with R.layout.home_vip_single,
 * filling in DataBindingUtil.getDefaultComponent() where no component is given.
 */
package com.ralbenex.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.usercenter.R;

public abstract class HomeVipSingleBinding extends ViewDataBinding {
  @NonNull
  public final Button button;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  /**
   * The three TextView parameters can only be told apart by position, so order must match the
   * subclass's casts.
   */
  public HomeVipSingleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, TextView textView, TextView textView4, TextView textView5) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.textView = textView;
    this.textView4 = textView4;
    this.textView5 = textView5;
  }

  @Deprecated
  public static HomeVipSingleBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    // Binds a tree that already exists for this layout id and casts the result.
    return (HomeVipSingleBinding)bind(component, view, R.layout.home_vip_single);
  }

  public static HomeVipSingleBinding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HomeVipSingleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and no attach, the caller must place the returned root.
    return inflate(inflater, null, false, component);
  }

  @Deprecated
  @NonNull
  public static HomeVipSingleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload finishes in inflateInternal.
    return ViewDataBinding.<HomeVipSingleBinding>inflateInternal(inflater, R.layout.home_vip_single, root, attachToRoot, component);
  }

  @NonNull
  public static HomeVipSingleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static HomeVipSingleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
