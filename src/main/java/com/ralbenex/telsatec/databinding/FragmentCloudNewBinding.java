/*
 * Holds non-null typed references to the views of the fragment_cloud_new layout, including the
 * card widgets, a SwitchCompat and plain TextViews. It also exposes static bind and inflate
 * helpers. A subclass finds the views in the tree and passes them to the constructor, which just
 * stores them in the final fields. The overloads without a component supply DataBindingUtil's
 * default component and forward to deprecated overloads. Those call ViewDataBinding.bind or
 * inflateInternal with R.layout.fragment_cloud_new and cast the returned binding.
 */
package com.ralbenex.telsatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.card.CardConstraintLayout;
import com.ralbenex.commont.widget.card.CardImageView;
import com.ralbenex.commont.widget.card.CardTextView;
import com.ralbenex.telsatec.R;

public abstract class FragmentCloudNewBinding extends ViewDataBinding {
  @NonNull
  public final TextView accountType;

  @NonNull
  public final TextView accountTypeTag;

  @NonNull
  public final CardImageView back;

  @NonNull
  public final CardConstraintLayout backups;

  @NonNull
  public final ImageView backupsImage;

  @NonNull
  public final CardTextView gotoVip;

  @NonNull
  public final TextView imageCount;

  @NonNull
  public final TextView imageCountTag;

  @NonNull
  public final ImageView ivPro;

  @NonNull
  public final SwitchCompat onlyWifi;

  @NonNull
  public final TextView onlyWifiTag;

  @NonNull
  public final CardConstraintLayout recovery;

  @NonNull
  public final ImageView recoveryImage;

  @NonNull
  public final RelativeLayout rlLoad;

  @NonNull
  public final TextView space;

  @NonNull
  public final TextView spaceTag;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView videoCount;

  @NonNull
  public final TextView videoCountTag;

  /**
   * The parameters are alphabetical by field name, and the subclass must follow that order
   * exactly. Many of them are TextViews, so a misplaced argument would compile yet show text in
   * the wrong widget.
   */
  public FragmentCloudNewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView accountType, TextView accountTypeTag, CardImageView back,
      CardConstraintLayout backups, ImageView backupsImage, CardTextView gotoVip,
      TextView imageCount, TextView imageCountTag, ImageView ivPro, SwitchCompat onlyWifi,
      TextView onlyWifiTag, CardConstraintLayout recovery, ImageView recoveryImage,
      RelativeLayout rlLoad, TextView space, TextView spaceTag, TextView title, TextView videoCount,
      TextView videoCountTag) {
    // The third argument counts observable local fields. FragmentCloudNewBindingImpl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.accountType = accountType;
    this.accountTypeTag = accountTypeTag;
    this.back = back;
    this.backups = backups;
    this.backupsImage = backupsImage;
    this.gotoVip = gotoVip;
    this.imageCount = imageCount;
    this.imageCountTag = imageCountTag;
    this.ivPro = ivPro;
    this.onlyWifi = onlyWifi;
    this.onlyWifiTag = onlyWifiTag;
    this.recovery = recovery;
    this.recoveryImage = recoveryImage;
    this.rlLoad = rlLoad;
    this.space = space;
    this.spaceTag = spaceTag;
    this.title = title;
    this.videoCount = videoCount;
    this.videoCountTag = videoCountTag;
  }

  @Deprecated
  public static FragmentCloudNewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the binding created for R.layout.fragment_cloud_new being of this type.
    return (FragmentCloudNewBinding)bind(component, view, R.layout.fragment_cloud_new);
  }

  public static FragmentCloudNewBinding bind(@NonNull View view) {
    // Same as the deprecated form, using the default component, which is null unless one was set.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCloudNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the root gets no parent layout params.
    return (FragmentCloudNewBinding)inflateInternal(inflater, R.layout.fragment_cloud_new, null, false, component);
  }

  @Deprecated
  @NonNull
  public static FragmentCloudNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the inflated tree to root, so root must then be non-null.
    return (FragmentCloudNewBinding)inflateInternal(inflater, R.layout.fragment_cloud_new, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCloudNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards with the default component to the deprecated inflate with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentCloudNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with the default component to the four-argument inflate.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
