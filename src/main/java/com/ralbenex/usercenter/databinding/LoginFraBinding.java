/*
 * Gives typed access to the fourteen views of the login_fra layout: two text inputs, a checkbox,
 * an image, five LinearLayouts and five TextViews. It also provides the static bind and inflate
 * entry points. Overloads without a component add DataBindingUtil.getDefaultComponent() and defer
 * to the component versions. Those versions pass R.layout.login_fra to ViewDataBinding and cast
 * the result to this type. Callers read the public final fields directly after getting an
 * instance.
 */
package com.ralbenex.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.usercenter.R;

public abstract class LoginFraBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox cbLoginInfo;

  @NonNull
  public final EditText etName;

  @NonNull
  public final EditText etPsd;

  @NonNull
  public final ImageView ivShow;

  @NonNull
  public final LinearLayout llHw;

  @NonNull
  public final LinearLayout llOtherLogin;

  @NonNull
  public final LinearLayout llQq;

  @NonNull
  public final LinearLayout llWx;

  @NonNull
  public final LinearLayout llXm;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final TextView tvForgot;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvSms;

  @NonNull
  public final TextView userAgreement;

  /**
   * The parameters follow alphabetical field order, not layout order, so each caller must pass the
   * views in exactly this order. For example, cbLoginInfo comes first here but sits at slot 7 of
   * the bindings array.
   */
  public LoginFraBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox cbLoginInfo, EditText etName, EditText etPsd, ImageView ivShow, LinearLayout llHw,
      LinearLayout llOtherLogin, LinearLayout llQq, LinearLayout llWx, LinearLayout llXm,
      TextView privacyPolicy, TextView tvForgot, TextView tvLogin, TextView tvSms,
      TextView userAgreement) {
    // The superclass call comes first, and the fourteen final fields are then assigned one by one;
    // leaving one out would not compile.
    super(_bindingComponent, _root, _localFieldCount);
    this.cbLoginInfo = cbLoginInfo;
    this.etName = etName;
    this.etPsd = etPsd;
    this.ivShow = ivShow;
    this.llHw = llHw;
    this.llOtherLogin = llOtherLogin;
    this.llQq = llQq;
    this.llWx = llWx;
    this.llXm = llXm;
    this.privacyPolicy = privacyPolicy;
    this.tvForgot = tvForgot;
    this.tvLogin = tvLogin;
    this.tvSms = tvSms;
    this.userAgreement = userAgreement;
  }

  @Deprecated
  public static LoginFraBinding bindWithComponent(@NonNull View root,
      @Nullable Object component) {
    // Binds an already-inflated login_fra root; the cast assumes the binding found for that layout
    // id is of this type.
    return (LoginFraBinding)bind(component, root, R.layout.login_fra);
  }

  public static LoginFraBinding bind(@NonNull View root) {
    return bindWithComponent(root, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LoginFraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with no parent and attachToRoot false, so the caller decides where the
    // root goes.
    return (LoginFraBinding)ViewDataBinding.<LoginFraBinding>inflateInternal(inflater, R.layout.login_fra, null, false, component);
  }

  @Deprecated
  @NonNull
  public static LoginFraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // If attachToRoot is true, the inflater adds the new view to root, so root must be non-null.
    return (LoginFraBinding)ViewDataBinding.<LoginFraBinding>inflateInternal(inflater, R.layout.login_fra, root, attachToRoot, component);
  }

  @NonNull
  public static LoginFraBinding inflate(@NonNull LayoutInflater inflater) {
    // Supplies the default component and so reaches the same inflateInternal path as the
    // deprecated overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LoginFraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps parent and attach flag as given and only adds the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
