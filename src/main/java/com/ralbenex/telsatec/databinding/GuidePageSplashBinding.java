/*
 * Holds the single GuideMask view of the guide_page_splash layout and offers static factories that
 * inflate that layout or bind a tree laid out from it. Every factory calls ViewDataBinding's bind
 * or inflateInternal with the guide_page_splash layout id. The forms without a component argument
 * use DataBindingUtil.getDefaultComponent(). GuidePageSplashBindingImpl creates the instance and
 * passes in the mask.
 */
package com.ralbenex.telsatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.telsatec.R;
import com.ralbenex.telsatec.guide.GuideMask;

public abstract class GuidePageSplashBinding extends ViewDataBinding {
  /**
   * Filled from the view with id mask, per GuidePageSplashBindingImpl.
   */
  @NonNull
  public final GuideMask guideMask;

  public GuidePageSplashBinding(Object _bindingComponent, View _root, int _localFieldCount,
      GuideMask guideMask) {
    // GuidePageSplashBindingImpl passes 0 local fields because it observes none.
    super(_bindingComponent, _root, _localFieldCount);
    this.guideMask = guideMask;
  }

  @Deprecated
  public static GuidePageSplashBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view came from guide_page_splash.
    return (GuidePageSplashBinding)bind(component, view, R.layout.guide_page_splash);
  }

  public static GuidePageSplashBinding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static GuidePageSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Detached inflate: no parent, no attachment.
    return (GuidePageSplashBinding)inflateInternal(inflater, R.layout.guide_page_splash, null, false, component);
  }

  @Deprecated
  @NonNull
  public static GuidePageSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (GuidePageSplashBinding)inflateInternal(inflater, R.layout.guide_page_splash, root, attachToRoot, component);
  }

  @NonNull
  public static GuidePageSplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static GuidePageSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Default-component shortcut that leaves the parent and attachment to the caller.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
