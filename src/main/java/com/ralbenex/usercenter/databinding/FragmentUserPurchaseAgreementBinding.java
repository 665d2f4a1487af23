/*
 * Holds final references to the fourteen id'd views of the fragment_user_purchase_agreement layout
 * and offers static factories for it. The constructor only stores views that a subclass has
 * already located and cast, so its parameter list is the positional contract that subclass fills.
 * bind wraps a tree that is already inflated, while inflate builds a new one. Each overload
 * without a component supplies DataBindingUtil.getDefaultComponent() and forwards to the
 * deprecated form that takes an explicit component.
 */
package com.ralbenex.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.usercenter.R;

public abstract class FragmentUserPurchaseAgreementBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final RelativeLayout head;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ScrollView scrollLayout;

  @NonNull
  public final TextView subscription1;

  @NonNull
  public final TextView subscription2;

  @NonNull
  public final TextView subscription3;

  @NonNull
  public final TextView subscription4;

  @NonNull
  public final TextView tag18;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvPolicyA;

  @NonNull
  public final TextView tvVipMode;

  @NonNull
  public final TextView vipResume;

  /**
   * Ten of these parameters are TextView, so their order is the only thing tying each argument to
   * its field; reordering them still compiles.
   */
  public FragmentUserPurchaseAgreementBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView backButton, RelativeLayout head, LinearLayout linearLayout,
      ScrollView scrollLayout, TextView subscription1, TextView subscription2,
      TextView subscription3, TextView subscription4, TextView tag18, TextView tvEmail,
      TextView tvPhone, TextView tvPolicyA, TextView tvVipMode, TextView vipResume) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.head = head;
    this.linearLayout = linearLayout;
    this.scrollLayout = scrollLayout;
    this.subscription1 = subscription1;
    this.subscription2 = subscription2;
    this.subscription3 = subscription3;
    this.subscription4 = subscription4;
    this.tag18 = tag18;
    this.tvEmail = tvEmail;
    this.tvPhone = tvPhone;
    this.tvPolicyA = tvPolicyA;
    this.tvVipMode = tvVipMode;
    this.vipResume = vipResume;
  }

  @Deprecated
  public static FragmentUserPurchaseAgreementBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    // ViewDataBinding.bind finds this layout's views under the given view, using the layout id to
    // choose the binding; the result is then cast to this type.
    return (FragmentUserPurchaseAgreementBinding)bind(component, view, R.layout.fragment_user_purchase_agreement);
  }

  public static FragmentUserPurchaseAgreementBinding bind(@NonNull View view) {
    // Uses the default component; this is the usual path for a view inflated elsewhere.
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentUserPurchaseAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root.
    return inflate(inflater, null, false, component);
  }

  @Deprecated
  @NonNull
  public static FragmentUserPurchaseAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends in inflateInternal with R.layout.fragment_user_purchase_agreement.
    return ViewDataBinding.<FragmentUserPurchaseAgreementBinding>inflateInternal(inflater, R.layout.fragment_user_purchase_agreement, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentUserPurchaseAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentUserPurchaseAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Pass a parent to get its layout params; with attachToRoot true the tree is also added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
