/*
 * Gives typed access to the eight views of the login_xiaomi layout, including a CardImageView, a
 * CheckBox, a LinearLayout and four TextViews. It also provides the static bind and inflate entry
 * points. Overloads without a component pass DataBindingUtil.getDefaultComponent() to the
 * component versions. Those versions hand R.layout.login_xiaomi to ViewDataBinding and cast the
 * result to this type.
 */
package com.ralbenex.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.card.CardImageView;
import com.ralbenex.usercenter.R;

public abstract class LoginXiaomiBinding extends ViewDataBinding {
  @NonNull
  public final TextView appName;

  @NonNull
  public final LinearLayout btnXmLogin;

  @NonNull
  public final CheckBox cbUserAgreement;

  @NonNull
  public final ImageView ivAppIcon;

  @NonNull
  public final CardImageView ivBack;

  @NonNull
  public final TextView otherLoginWay;

  @NonNull
  public final TextView tvUserAgreement;

  @NonNull
  public final TextView tvXmLogin;

  /**
   * The parameters follow alphabetical field order, not layout order. For example, appName is the
   * first argument but comes from slot 2 of the bindings array.
   */
  public LoginXiaomiBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView appName, LinearLayout btnXmLogin, CheckBox cbUserAgreement, ImageView ivAppIcon,
      CardImageView ivBack, TextView otherLoginWay, TextView tvUserAgreement, TextView tvXmLogin) {
    // The superclass call runs first, then the eight final fields are assigned; each must be set
    // exactly once.
    super(_bindingComponent, _root, _localFieldCount);
    this.appName = appName;
    this.btnXmLogin = btnXmLogin;
    this.cbUserAgreement = cbUserAgreement;
    this.ivAppIcon = ivAppIcon;
    this.ivBack = ivBack;
    this.otherLoginWay = otherLoginWay;
    this.tvUserAgreement = tvUserAgreement;
    this.tvXmLogin = tvXmLogin;
  }

  @Deprecated
  public static LoginXiaomiBinding bindWithComponent(@NonNull View root,
      @Nullable Object component) {
    // Binds an existing login_xiaomi root, and the cast assumes the lookup returns this type.
    return (LoginXiaomiBinding)bind(component, root, R.layout.login_xiaomi);
  }

  public static LoginXiaomiBinding bind(@NonNull View root) {
    return bindWithComponent(root, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LoginXiaomiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with no parent and attachToRoot false.
    return (LoginXiaomiBinding)ViewDataBinding.<LoginXiaomiBinding>inflateInternal(inflater, R.layout.login_xiaomi, null, false, component);
  }

  @Deprecated
  @NonNull
  public static LoginXiaomiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflater adds the new view to root, so root must be non-null.
    return (LoginXiaomiBinding)ViewDataBinding.<LoginXiaomiBinding>inflateInternal(inflater, R.layout.login_xiaomi, root, attachToRoot, component);
  }

  @NonNull
  public static LoginXiaomiBinding inflate(@NonNull LayoutInflater inflater) {
    // Adds the default component and reaches the same inflateInternal call as the deprecated
    // overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LoginXiaomiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps parent and attach flag as given and supplies the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
