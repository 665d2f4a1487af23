/*
 * Gives typed access to the RoundImageView and TextView of the item_home_vip_auto layout. It also
 * provides the static bind and inflate entry points. Overloads without a component supply
 * DataBindingUtil.getDefaultComponent() and forward to the component versions. Those versions pass
 * R.layout.item_home_vip_auto to ViewDataBinding and cast the result.
 */
package com.ralbenex.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.RoundImageView;
import com.ralbenex.usercenter.R;

public abstract class ItemHomeVipAutoBinding extends ViewDataBinding {
  @NonNull
  public final RoundImageView rivHomeVip;

  @NonNull
  public final TextView tvHomeVip;

  /**
   * The two views come in already resolved from the view tree and are kept in final fields, image
   * first and then text.
   */
  public ItemHomeVipAutoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RoundImageView rivHomeVip, TextView tvHomeVip) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rivHomeVip = rivHomeVip;
    this.tvHomeVip = tvHomeVip;
  }

  @Deprecated
  public static ItemHomeVipAutoBinding bindWithComponent(@NonNull View root,
      @Nullable Object component) {
    // Binds a root that was inflated from item_home_vip_auto; the cast assumes the binding
    // returned for that layout id is of this type.
    return (ItemHomeVipAutoBinding)bind(component, root, R.layout.item_home_vip_auto);
  }

  public static ItemHomeVipAutoBinding bind(@NonNull View root) {
    return bindWithComponent(root, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemHomeVipAutoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false leaves the new root detached, and it gets no layout
    // params from any parent.
    return (ItemHomeVipAutoBinding)ViewDataBinding.<ItemHomeVipAutoBinding>inflateInternal(inflater, R.layout.item_home_vip_auto, null, false, component);
  }

  @Deprecated
  @NonNull
  public static ItemHomeVipAutoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated view is added to root, so root must be non-null in
    // that case.
    return (ItemHomeVipAutoBinding)ViewDataBinding.<ItemHomeVipAutoBinding>inflateInternal(inflater, R.layout.item_home_vip_auto, root, attachToRoot, component);
  }

  @NonNull
  public static ItemHomeVipAutoBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component and ends in the same inflateInternal call as the deprecated
    // overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemHomeVipAutoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards parent and attach flag unchanged, adding only the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
