/*
 * Holds typed, non-null references to the views of the fragment_cloud layout, and offers static
 * ways to bind an already inflated view or inflate the layout fresh. The constructor only stores
 * views that a subclass has already found in the tree. It does no lookup itself. The overloads
 * without a component pass DataBindingUtil's default component to the deprecated overloads. Those
 * call ViewDataBinding.bind or inflateInternal with R.layout.fragment_cloud and cast the result to
 * this type.
 */
package com.ralbenex.telsatec.databinding;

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

import com.allen.library.SuperTextView;
import com.ralbenex.telsatec.R;
import com.ralbenex.telsatec.widget.ViewCircle;

public abstract class FragmentCloudBinding extends ViewDataBinding {
  @NonNull
  public final ImageView back;

  @NonNull
  public final ViewCircle circleView;

  @NonNull
  public final ImageView ivPro;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final LinearLayout linearLayout3;

  @NonNull
  public final RelativeLayout rlLoad;

  @NonNull
  public final ScrollView scrollView3;

  @NonNull
  public final SuperTextView stAccountType;

  @NonNull
  public final SuperTextView stBackupCloud;

  @NonNull
  public final SuperTextView stCloudTag;

  @NonNull
  public final SuperTextView stOnlyWifi;

  @NonNull
  public final SuperTextView stOtherContent;

  @NonNull
  public final SuperTextView stPhoto;

  @NonNull
  public final SuperTextView stRecovery;

  @NonNull
  public final SuperTextView stSpace;

  @NonNull
  public final SuperTextView stStartBackup;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView tvGetMoreSpace;

  @NonNull
  public final TextView tvProportion;

  @NonNull
  public final View view;

  @NonNull
  public final View view2;

  @NonNull
  public final View view3;

  @NonNull
  public final View view4;

  @NonNull
  public final View view5;

  /**
   * Each argument lands in the field of the same name, so the subclass must pass views in exactly
   * this order. Swapping two arguments of the same type, such as two SuperTextViews, still
   * compiles but wires the wrong widget to the field.
   */
  public FragmentCloudBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView back, ViewCircle circleView, ImageView ivPro, LinearLayout linearLayout,
      LinearLayout linearLayout2, LinearLayout linearLayout3, RelativeLayout rlLoad,
      ScrollView scrollView3, SuperTextView stAccountType, SuperTextView stBackupCloud,
      SuperTextView stCloudTag, SuperTextView stOnlyWifi, SuperTextView stOtherContent,
      SuperTextView stPhoto, SuperTextView stRecovery, SuperTextView stSpace,
      SuperTextView stStartBackup, TextView textView, TextView tvGetMoreSpace,
      TextView tvProportion, View view, View view2, View view3, View view4, View view5) {
    // The third argument is the number of observable local fields. FragmentCloudBindingImpl passes
    // 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.circleView = circleView;
    this.ivPro = ivPro;
    this.linearLayout = linearLayout;
    this.linearLayout2 = linearLayout2;
    this.linearLayout3 = linearLayout3;
    this.rlLoad = rlLoad;
    this.scrollView3 = scrollView3;
    this.stAccountType = stAccountType;
    this.stBackupCloud = stBackupCloud;
    this.stCloudTag = stCloudTag;
    this.stOnlyWifi = stOnlyWifi;
    this.stOtherContent = stOtherContent;
    this.stPhoto = stPhoto;
    this.stRecovery = stRecovery;
    this.stSpace = stSpace;
    this.stStartBackup = stStartBackup;
    this.textView = textView;
    this.tvGetMoreSpace = tvGetMoreSpace;
    this.tvProportion = tvProportion;
    this.view = view;
    this.view2 = view2;
    this.view3 = view3;
    this.view4 = view4;
    this.view5 = view5;
  }

  @Deprecated
  public static FragmentCloudBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes that the binding produced for R.layout.fragment_cloud is a
    // FragmentCloudBinding.
    return (FragmentCloudBinding)bind(component, view, R.layout.fragment_cloud);
  }

  public static FragmentCloudBinding bind(@NonNull View view) {
    // This non-deprecated entry point is the two-argument form using the app-wide default
    // component, which is null when none has been set.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCloudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false inflates the layout without parent layout params and
    // leaves it unattached.
    return (FragmentCloudBinding)inflateInternal(inflater, R.layout.fragment_cloud, null, false, component);
  }

  @Deprecated
  @NonNull
  public static FragmentCloudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated tree is added to root, which then must not be null;
    // when false, root only supplies layout params.
    return (FragmentCloudBinding)inflateInternal(inflater, R.layout.fragment_cloud, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCloudBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the deprecated two-argument inflate, with the default component filled in.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentCloudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default component and goes through the four-argument inflate, which calls
    // inflateInternal.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
