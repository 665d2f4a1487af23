/*
 * Abstract binding for the resolution-enhance fragment layout, whose fields hold an ad banner, a
 * bottom LinearLayout, a content FrameLayout, the included header binding and a restoration view.
 * The constructor stores each one once. Every static inflate overload ends in
 * ViewDataBinding.inflateInternal with this layout's resource id. bind goes through the mapper
 * instead, so it needs a view already tagged for this layout. FragmentResolutionEnhanceBindingImpl
 * supplies the concrete rebind logic.
 */
package com.ralbenex.photorecover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.belroro.ads.AdBannerView;
import com.ralbenex.photorecover.widget.PhotoRestorationView;

public abstract class FragmentResolutionEnhanceBinding extends ViewDataBinding {
  @NonNull
  public final AdBannerView adContainer;

  @NonNull
  public final LinearLayout bottomContainer;

  /**
   * The Impl's id table has no entry for this frame; mapBindings fills it as slot 1, the view that
   * contains the header include.
   */
  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final IncludeResolutionEnhanceHeadBinding head;

  @NonNull
  public final PhotoRestorationView prvResolutionEnhance;

  /**
   * The parameter order differs from the field order: contentContainer comes last, and the Impl
   * passes bindings[1] in that final position.
   */
  public FragmentResolutionEnhanceBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AdBannerView adContainer, LinearLayout bottomContainer,
      IncludeResolutionEnhanceHeadBinding head, PhotoRestorationView prvResolutionEnhance,
      FrameLayout contentContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adContainer = adContainer;
    this.bottomContainer = bottomContainer;
    this.contentContainer = contentContainer;
    this.head = head;
    this.prvResolutionEnhance = prvResolutionEnhance;
  }

  @NonNull
  public static FragmentResolutionEnhanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component so the caller does not need a binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentResolutionEnhanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated tree joins root or is only laid out against it.
    return ViewDataBinding.<FragmentResolutionEnhanceBinding>inflateInternal(inflater, com.ralbenex.photorecover.R.layout.fragment_resolution_enhance, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentResolutionEnhanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentResolutionEnhanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Detached inflation: there is no parent and no attach.
    return ViewDataBinding.<FragmentResolutionEnhanceBinding>inflateInternal(inflater, com.ralbenex.photorecover.R.layout.fragment_resolution_enhance, null, false, component);
  }

  public static FragmentResolutionEnhanceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentResolutionEnhanceBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns null when the view's tag is not "layout/fragment_resolution_enhance_0", because
    // getDataBinder checks that exact string.
    return (FragmentResolutionEnhanceBinding)bind(component, view, com.ralbenex.photorecover.R.layout.fragment_resolution_enhance);
  }
}
