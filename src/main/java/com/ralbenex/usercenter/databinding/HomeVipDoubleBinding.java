/*
 * Exposes the five id'd views of the home_vip_double layout (two Buttons and three TextViews) as
 * final fields, plus bind and inflate factories. A subclass passes the views to the constructor
 * already cast. Every factory resolves through ViewDataBinding with R.layout.home_vip_double, and
 * the overloads without a component use DataBindingUtil.getDefaultComponent().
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

public abstract class HomeVipDoubleBinding extends ViewDataBinding {
  @NonNull
  public final Button button;

  @NonNull
  public final Button button1;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView7;

  /**
   * button and button1 share a type, as do the three TextViews, so argument order alone decides
   * which view each field gets.
   */
  public HomeVipDoubleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, Button button1, TextView textView, TextView textView4, TextView textView7) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.button1 = button1;
    this.textView = textView;
    this.textView4 = textView4;
    this.textView7 = textView7;
  }

  @Deprecated
  public static HomeVipDoubleBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    // Binds a tree inflated elsewhere, identified by this layout id, and casts the result.
    return (HomeVipDoubleBinding)bind(component, view, R.layout.home_vip_double);
  }

  public static HomeVipDoubleBinding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HomeVipDoubleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Builds a detached tree; the caller must attach the returned root.
    return inflate(inflater, null, false, component);
  }

  @Deprecated
  @NonNull
  public static HomeVipDoubleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // All inflate overloads end here.
    return ViewDataBinding.<HomeVipDoubleBinding>inflateInternal(inflater, R.layout.home_vip_double, root, attachToRoot, component);
  }

  @NonNull
  public static HomeVipDoubleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static HomeVipDoubleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
