/*
 * Gives typed access to the views of the fragment_body_beautify layout and holds the
 * BodyBeautifyFragment variable it binds. Every static inflate and bind method ends in
 * ViewDataBinding's inflateInternal or bind with the R.layout.fragment_body_beautify id. The
 * shorter overloads fill in DataBindingUtil's default component. A concrete subclass supplies the
 * resolved views through the constructor and implements setFragment to fill mFragment, which
 * getFragment reads back.
 */
package com.ralbenex.body.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.belroro.ads.AdBannerView;
import com.ralbenex.body.R;
import com.ralbenex.bodybeautify.BodyBeautifyFragment;
import com.ralbenex.commont.adapter.navigation.ControllerNavigationView;
import com.ralbenex.commont.render.view.ProxyView;
import com.ralbenex.commont.widget.card.CardTextView;

/**
 * The resolved views are final fields set once in the constructor, so callers can keep the
 * references for as long as they hold the binding.
 */
public abstract class FragmentBodyBeautifyBinding extends ViewDataBinding {
  @NonNull
  public final AdBannerView adBannerView;

  @NonNull
  public final LinearLayout bottomContainer;

  /**
   * This is the binding of an included layout rather than a plain view, and that layout's own
   * views are reached through it.
   */
  @NonNull
  public final IncludeBbControllerHeadBinding controllerHeadBinding;

  @NonNull
  public final LinearLayout headContainer;

  @NonNull
  public final ControllerNavigationView controllerList;

  @NonNull
  public final FrameLayout displayContainer;

  @NonNull
  public final IncludeHeadBinding headBinding;

  @NonNull
  public final ProxyView proxyView;

  @NonNull
  public final CardTextView tvNotDetect;

  @Bindable
  public BodyBeautifyFragment mFragment;

  /**
   * _localFieldCount is the number of observable slots the superclass reserves for change
   * tracking. The view arguments arrive already resolved from the inflated hierarchy.
   */
  public FragmentBodyBeautifyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AdBannerView adBannerView, LinearLayout bottomContainer,
      IncludeBbControllerHeadBinding controllerHeadBinding, LinearLayout headContainer,
      ControllerNavigationView controllerList, FrameLayout displayContainer,
      IncludeHeadBinding headBinding, ProxyView proxyView, CardTextView tvNotDetect) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adBannerView = adBannerView;
    this.bottomContainer = bottomContainer;
    this.controllerHeadBinding = controllerHeadBinding;
    this.headContainer = headContainer;
    this.controllerList = controllerList;
    this.displayContainer = displayContainer;
    this.headBinding = headBinding;
    this.proxyView = proxyView;
    this.tvNotDetect = tvNotDetect;
  }

  public abstract void setFragment(@Nullable BodyBeautifyFragment fragment);

  @Nullable
  public BodyBeautifyFragment getFragment() {
    return mFragment;
  }

  @NonNull
  public static FragmentBodyBeautifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the four-argument form with the default component, so both overloads inflate the
    // same layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentBodyBeautifyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBodyBeautifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root, and with attachToRoot false root
    // only supplies layout parameters.
    return ViewDataBinding.<FragmentBodyBeautifyBinding>inflateInternal(inflater, R.layout.fragment_body_beautify, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentBodyBeautifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and no attach, so the caller must add the returned root view to a
    // parent itself.
    return ViewDataBinding.<FragmentBodyBeautifyBinding>inflateInternal(inflater, R.layout.fragment_body_beautify, null, false, component);
  }

  public static FragmentBodyBeautifyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentBodyBeautifyBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from this layout instead of inflating a new one, and casts the
    // result to this type.
    return (FragmentBodyBeautifyBinding)bind(component, view, R.layout.fragment_body_beautify);
  }
}
