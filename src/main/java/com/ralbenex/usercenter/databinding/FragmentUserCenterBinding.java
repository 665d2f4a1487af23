/*
 * Gives typed, final references to the nineteen id'd views of the fragment_user_center layout,
 * plus static factories that produce them. The abstract class only stores views handed to its
 * constructor. A concrete subclass supplies them in parameter order, taken from the slots the data
 * binding library fills while scanning the inflated tree. Both inflate and bind go through
 * ViewDataBinding with R.layout.fragment_user_center. The overloads without a component argument
 * fill in DataBindingUtil.getDefaultComponent() and then call the deprecated forms that take one.
 */
package com.ralbenex.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.belroro.ads.AdBannerView;
import com.ralbenex.commont.widget.SuperTextView;
import com.ralbenex.commont.widget.autofit.AutoFitTextView;
import com.ralbenex.commont.widget.card.CardImageView;
import com.ralbenex.commont.widget.card.CardTextView;
import com.ralbenex.usercenter.R;

public abstract class FragmentUserCenterBinding extends ViewDataBinding {
  @NonNull
  public final AdBannerView adContainer;

  @NonNull
  public final CardTextView btnEmailLogin;

  @NonNull
  public final CardTextView btnVipOpen;

  @NonNull
  public final TextView helloText;

  @NonNull
  public final CardImageView ivMyCenterBack;

  @NonNull
  public final ImageView ivProfileImg;

  @NonNull
  public final CardTextView llPersonalSignOut;

  @NonNull
  public final Group loginGroup;

  @NonNull
  public final ConstraintLayout rlVipCard;

  @NonNull
  public final RecyclerView settingGroup;

  @NonNull
  public final SuperTextView stvInstagram;

  @NonNull
  public final TextView tvFVipTip;

  @NonNull
  public final AutoFitTextView tvLoginTitle;

  @NonNull
  public final TextView tvProfileEmail;

  @NonNull
  public final TextView tvProfileWelcome;

  @NonNull
  public final TextView tvUserId;

  @NonNull
  public final TextView tvVipContent;

  @NonNull
  public final TextView tvVipTitle;

  @NonNull
  public final Group unLoginGroup;

  /**
   * Each view arrives already cast to its field type. Every parameter after _localFieldCount is
   * positional and several share a type, so swapping two TextView or CardTextView arguments still
   * compiles but binds the wrong view.
   */
  public FragmentUserCenterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AdBannerView adContainer, CardTextView btnEmailLogin, CardTextView btnVipOpen,
      TextView helloText, CardImageView ivMyCenterBack, ImageView ivProfileImg,
      CardTextView llPersonalSignOut, Group loginGroup, ConstraintLayout rlVipCard,
      RecyclerView settingGroup, SuperTextView stvInstagram, TextView tvFVipTip,
      AutoFitTextView tvLoginTitle, TextView tvProfileEmail, TextView tvProfileWelcome,
      TextView tvUserId, TextView tvVipContent, TextView tvVipTitle, Group unLoginGroup) {
    // _localFieldCount sizes the base class's table of observed fields; the subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.adContainer = adContainer;
    this.btnEmailLogin = btnEmailLogin;
    this.btnVipOpen = btnVipOpen;
    this.helloText = helloText;
    this.ivMyCenterBack = ivMyCenterBack;
    this.ivProfileImg = ivProfileImg;
    this.llPersonalSignOut = llPersonalSignOut;
    this.loginGroup = loginGroup;
    this.rlVipCard = rlVipCard;
    this.settingGroup = settingGroup;
    this.stvInstagram = stvInstagram;
    this.tvFVipTip = tvFVipTip;
    this.tvLoginTitle = tvLoginTitle;
    this.tvProfileEmail = tvProfileEmail;
    this.tvProfileWelcome = tvProfileWelcome;
    this.tvUserId = tvUserId;
    this.tvVipContent = tvVipContent;
    this.tvVipTitle = tvVipTitle;
    this.unLoginGroup = unLoginGroup;
  }

  @Deprecated
  public static FragmentUserCenterBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    // ViewDataBinding.bind locates this layout's views under an already inflated view, using the
    // layout id to pick the binding; the result is narrowed to this type.
    return (FragmentUserCenterBinding)bind(component, view, R.layout.fragment_user_center);
  }

  public static FragmentUserCenterBinding bind(@NonNull View view) {
    // Entry point for a view inflated elsewhere; it uses the default component set on
    // DataBindingUtil.
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentUserCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false gives a detached tree, so the root's XML layout params
    // have no parent to resolve against and the caller must add the view itself.
    return inflate(inflater, null, false, component);
  }

  @Deprecated
  @NonNull
  public static FragmentUserCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload ends here; inflateInternal inflates R.layout.fragment_user_center and
    // returns the concrete binding for it.
    return ViewDataBinding.<FragmentUserCenterBinding>inflateInternal(inflater, R.layout.fragment_user_center, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentUserCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentUserCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Use this overload when the root should take layout params from, or be added to, the given
    // parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
