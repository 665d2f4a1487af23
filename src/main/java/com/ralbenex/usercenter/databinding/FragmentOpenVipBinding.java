/*
 * Declares the typed view holder for the open-member page layout R.layout.fragment_open_vip,
 * together with the static entry points that build it. Each inflate overload ends in
 * ViewDataBinding.inflateInternal with that layout id. Each bind overload ends in the base bind
 * lookup. The returned object is the concrete subclass, which fills the final view fields and
 * applies the one bindable value, a click listener. Callers either inflate the layout through this
 * class or attach it to an already inflated root with bind, then call setClickListener so the
 * clickable views share one handler.
 */
package com.ralbenex.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.allen.library.SuperButton;
import com.ralbenex.commont.widget.SuperTextView;
import com.ralbenex.commont.widget.card.CardImageView;
import com.ralbenex.usercenter.R;

/**
 * 开通会员页面 databinding 文件
 */
public abstract class FragmentOpenVipBinding extends ViewDataBinding {
  @NonNull
  public final SuperButton payButton;

  @NonNull
  public final CardImageView cardImage;

  @NonNull
  public final SuperTextView vipSuperText;

  @NonNull
  public final FrameLayout frameContainer;

  /**
   * Holds the binding object of an included layout, not a plain view, so the views inside that
   * layout are reached through this object's own fields.
   */
  @NonNull
  public final IncludeBannerVipBinding bannerVip;

  @NonNull
  public final LinearLayout monthLayout;

  @NonNull
  public final LinearLayout quarterLayout;

  @NonNull
  public final LinearLayout yearLayout;

  @NonNull
  public final LinearLayout lifetimeLayout;

  @NonNull
  public final LinearLayout wechatPayLayout;

  @NonNull
  public final LinearLayout xmPayLayout;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final CheckBox aliCheckBox;

  @NonNull
  public final CheckBox wxCheckBox;

  @NonNull
  public final LinearLayout payWayLayout;

  @NonNull
  public final SuperTextView payNoteText;

  @NonNull
  public final SuperTextView payTagText;

  @NonNull
  public final SuperTextView payPriceText;

  @NonNull
  public final TextView titleText1;

  @NonNull
  public final TextView titleText2;

  @NonNull
  public final RecyclerView vipItemRecycler;

  /**
   * A single listener that the concrete class hands to several views. Set it through
   * setClickListener rather than assigning the field directly, because only the setter marks the
   * binding dirty and schedules a rebind.
   */
  @Bindable
  public View.OnClickListener mClickListener;

  /**
   * _localFieldCount is passed to the base class as the number of observed fields. The concrete
   * class passes 1 here for the included banner binding. Every view argument is stored unchanged
   * into its final field.
   */
  public FragmentOpenVipBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SuperButton payButton, CardImageView cardImage, SuperTextView vipSuperText,
      FrameLayout frameContainer, IncludeBannerVipBinding bannerVip, LinearLayout monthLayout,
      LinearLayout quarterLayout, LinearLayout yearLayout, LinearLayout lifetimeLayout,
      LinearLayout wechatPayLayout, LinearLayout xmPayLayout, NestedScrollView scrollContent,
      CheckBox aliCheckBox, CheckBox wxCheckBox, LinearLayout payWayLayout,
      SuperTextView payNoteText, SuperTextView payTagText, SuperTextView payPriceText,
      TextView titleText1, TextView titleText2, RecyclerView vipItemRecycler) {
    super(_bindingComponent, _root, _localFieldCount);
    this.payButton = payButton;
    this.cardImage = cardImage;
    this.vipSuperText = vipSuperText;
    this.frameContainer = frameContainer;
    this.bannerVip = bannerVip;
    this.monthLayout = monthLayout;
    this.quarterLayout = quarterLayout;
    this.yearLayout = yearLayout;
    this.lifetimeLayout = lifetimeLayout;
    this.wechatPayLayout = wechatPayLayout;
    this.xmPayLayout = xmPayLayout;
    this.scrollContent = scrollContent;
    this.aliCheckBox = aliCheckBox;
    this.wxCheckBox = wxCheckBox;
    this.payWayLayout = payWayLayout;
    this.payNoteText = payNoteText;
    this.payTagText = payTagText;
    this.payPriceText = payPriceText;
    this.titleText1 = titleText1;
    this.titleText2 = titleText2;
    this.vipItemRecycler = vipItemRecycler;
  }

  /**
   * Left abstract so that the concrete class can record the change in its dirty flags and request
   * a rebind, not only store the value.
   */
  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @Nullable
  public View.OnClickListener getClickListener() {
    return mClickListener;
  }

  /**
   * Uses DataBindingUtil's default component. When attachToRoot is true, the inflated layout is
   * added to root.
   */
  @NonNull
  public static FragmentOpenVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Delegates with no parent: root is null and attachToRoot is false, so the caller must add the
   * returned root view to a container itself.
   */
  @NonNull
  public static FragmentOpenVipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOpenVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.fragment_open_vip and returns the binding created for it, passing the
    // optional component through to the base class.
    return ViewDataBinding.<FragmentOpenVipBinding>inflateInternal(inflater, R.layout.fragment_open_vip, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentOpenVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same inflation as above, with the parent fixed to null and attaching turned off.
    return ViewDataBinding.<FragmentOpenVipBinding>inflateInternal(inflater, R.layout.fragment_open_vip, null, false, component);
  }

  /**
   * For a view that is already inflated, for example one a fragment or adapter received from
   * elsewhere, instead of inflating a new layout.
   */
  public static FragmentOpenVipBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentOpenVipBinding bind(@NonNull View view, @Nullable Object component) {
    // The base lookup is keyed by the layout id, and its result is cast to this type. The view
    // should therefore be the root of an inflated fragment_open_vip layout.
    return (FragmentOpenVipBinding)bind(component, view, R.layout.fragment_open_vip);
  }
}
