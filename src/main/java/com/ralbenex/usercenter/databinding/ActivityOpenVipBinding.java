package com.ralbenex.usercenter.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the view of R.layout.activity_open_vip that the VIP page uses: the container its fragment
 * is loaded into.
 */
public abstract class ActivityOpenVipBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout vipContent;

  public ActivityOpenVipBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout vipContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.vipContent = vipContent;
  }
}
