/*
 * Gives a page final references to every row and text of the account page and to the toolbar's own
 * binding, so it can fill texts and attach handlers without looking views up. The constructor
 * forwards the binding component, root and observed-field count to ViewDataBinding and stores each
 * other argument in the field of the same name. No inflate or bind factory is declared here, and
 * the class is abstract, so an instance exists only through a subclass.
 */
package com.ralbenex.usercenter.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the views of R.layout.user_info_layout: the included toolbar, the rows of the account page
 * and their texts. The subclass passes them in this order.
 */
public abstract class UserInfoLayoutBinding extends ViewDataBinding {
  /**
   * This is a nested binding, not a view; the toolbar's own views are reached through it.
   */
  @NonNull
  public final ToolbarLayoutBinding toolbarBinding;

  @NonNull
  public final LinearLayout llBindHw;

  @NonNull
  public final LinearLayout llBindQq;

  @NonNull
  public final LinearLayout llBindWx;

  @NonNull
  public final LinearLayout llBindXm;

  @NonNull
  public final LinearLayout llClearCache;

  @NonNull
  public final LinearLayout llGroup;

  @NonNull
  public final LinearLayout llLogout;

  @NonNull
  public final LinearLayout llResetHead;

  @NonNull
  public final LinearLayout llResetName;

  @NonNull
  public final LinearLayout llResetPhone;

  @NonNull
  public final LinearLayout llResetPsd;

  @NonNull
  public final LinearLayout llSignOut;

  @NonNull
  public final TextView tvCacheSize;

  @NonNull
  public final TextView tvHwStatus;

  @NonNull
  public final TextView tvLoginOut;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvPhoneStatus;

  @NonNull
  public final TextView tvQqStatus;

  @NonNull
  public final TextView tvWxStatus;

  @NonNull
  public final TextView tvXmStatus;

  /**
   * The arguments after the toolbar are all LinearLayout or TextView. Swapping two of the same
   * type would still compile but store the wrong view in each field.
   */
  public UserInfoLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ToolbarLayoutBinding toolbarBinding, LinearLayout llBindHw, LinearLayout llBindQq, LinearLayout llBindWx, LinearLayout llBindXm, LinearLayout llClearCache, LinearLayout llGroup, LinearLayout llLogout, LinearLayout llResetHead, LinearLayout llResetName, LinearLayout llResetPhone, LinearLayout llResetPsd, LinearLayout llSignOut, TextView tvCacheSize, TextView tvHwStatus, TextView tvLoginOut, TextView tvNickname, TextView tvPhone, TextView tvPhoneStatus, TextView tvQqStatus, TextView tvWxStatus, TextView tvXmStatus) {
    // _localFieldCount tells ViewDataBinding how many observables to track.
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbarBinding = toolbarBinding;
    this.llBindHw = llBindHw;
    this.llBindQq = llBindQq;
    this.llBindWx = llBindWx;
    this.llBindXm = llBindXm;
    this.llClearCache = llClearCache;
    this.llGroup = llGroup;
    this.llLogout = llLogout;
    this.llResetHead = llResetHead;
    this.llResetName = llResetName;
    this.llResetPhone = llResetPhone;
    this.llResetPsd = llResetPsd;
    this.llSignOut = llSignOut;
    this.tvCacheSize = tvCacheSize;
    this.tvHwStatus = tvHwStatus;
    this.tvLoginOut = tvLoginOut;
    this.tvNickname = tvNickname;
    this.tvPhone = tvPhone;
    this.tvPhoneStatus = tvPhoneStatus;
    this.tvQqStatus = tvQqStatus;
    this.tvWxStatus = tvWxStatus;
    this.tvXmStatus = tvXmStatus;
  }
}
