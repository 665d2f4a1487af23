/*
 * Holds typed references to the views of the recent-content card layout and offers static
 * factories that inflate that layout or bind an already inflated view. Every factory ends in
 * ViewDataBinding.bind or inflateInternal with R.layout.layout_recent_content. The overloads
 * without a component argument pass DataBindingUtil.getDefaultComponent(). Subclasses resolve the
 * views and hand them to the constructor, which stores them in final fields.
 */
package com.ralbenex.telsatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.card.CardConstraintLayout;
import com.ralbenex.telsatec.R;
import com.makeramen.roundedimageview.RoundedImageView;

public abstract class LayoutRecentContentBinding extends ViewDataBinding {

  /* View Bindings */
  @NonNull
  public final RelativeLayout borderLayout;

  @NonNull
  public final Guideline horizontalGuideline;

  @NonNull
  public final Guideline verticalGuideline;

  @NonNull
  public final ImageView icVideo;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final RoundedImageView recentImage;

  @NonNull
  public final CardConstraintLayout rootLayout;


  /**
   * The views arrive already resolved by the subclass from its bindings array. _localFieldCount
   * tells the base class how many observable fields to track.
   */
  public LayoutRecentContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout borderLayout, Guideline horizontalGuideline,
      Guideline verticalGuideline, ImageView icVideo, ImageView deleteButton,
      RoundedImageView recentImage, CardConstraintLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.borderLayout = borderLayout;
    this.horizontalGuideline = horizontalGuideline;
    this.verticalGuideline = verticalGuideline;
    this.icVideo = icVideo;
    this.deleteButton = deleteButton;
    this.recentImage = recentImage;
    this.rootLayout = rootLayout;
  }

  @Deprecated
  public static LayoutRecentContentBinding bindWithComponent(@NonNull View root,
      @Nullable Object component) {
    // Looks up the binding for root against layout_recent_content and casts it to this type.
    return (LayoutRecentContentBinding) ViewDataBinding.bind(component, root, R.layout.layout_recent_content);
  }

  public static LayoutRecentContentBinding bind(@NonNull View root) {
    return bindWithComponent(root, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutRecentContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a hierarchy itself.
    return inflate(inflater, (ViewGroup)null, false, component);
  }

  @Deprecated
  @NonNull
  public static LayoutRecentContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // All inflate overloads end here. With attachToRoot true, the inflated view is added to root.
    return (LayoutRecentContentBinding) ViewDataBinding.<LayoutRecentContentBinding>inflateInternal(inflater, R.layout.layout_recent_content, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutRecentContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutRecentContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
