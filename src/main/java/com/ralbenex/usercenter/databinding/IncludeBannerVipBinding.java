/*
 * Gives typed access to the Banner in the include_banner_vip layout, and offers static ways to get
 * one: bind a view that is already inflated, or inflate the layout fresh. Each overload without a
 * component passes DataBindingUtil.getDefaultComponent() down to a component overload. That
 * overload hands R.layout.include_banner_vip to ViewDataBinding and casts the result to this type.
 */
package com.ralbenex.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.banner.Banner;
import com.ralbenex.usercenter.R;

public abstract class IncludeBannerVipBinding extends ViewDataBinding {
  @NonNull
  public final Banner vipBanner;

  /**
   * The Banner arrives already found in the view tree and is stored in a final field, so the
   * subclass must look it up before this runs.
   */
  public IncludeBannerVipBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Banner vipBanner) {
    super(_bindingComponent, _root, _localFieldCount);
    this.vipBanner = vipBanner;
  }

  @Deprecated
  public static IncludeBannerVipBinding bindWithComponent(@NonNull View root,
      @Nullable Object component) {
    // The layout id ties the lookup to include_banner_vip, and the cast assumes the binding that
    // comes back is of this type.
    return (IncludeBannerVipBinding)bind(component, root, R.layout.include_banner_vip);
  }

  public static IncludeBannerVipBinding bind(@NonNull View root) {
    return bindWithComponent(root, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static IncludeBannerVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and attachToRoot false, so the caller must add the returned root
    // to a container.
    return (IncludeBannerVipBinding)ViewDataBinding.<IncludeBannerVipBinding>inflateInternal(inflater, R.layout.include_banner_vip, null, false, component);
  }

  @Deprecated
  @NonNull
  public static IncludeBannerVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, LayoutInflater adds the new view to root at once, so root must
    // not be null in that case.
    return (IncludeBannerVipBinding)ViewDataBinding.<IncludeBannerVipBinding>inflateInternal(inflater, R.layout.include_banner_vip, root, attachToRoot, component);
  }

  @NonNull
  public static IncludeBannerVipBinding inflate(@NonNull LayoutInflater inflater) {
    // Chains to the deprecated overload with the default component, so both paths end in the same
    // inflateInternal call.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static IncludeBannerVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
