/*
 * Gives access to the include_controller_layout views: one banner ad view and fourteen
 * ViewStubProxy holders. Each holder wraps a stub that can later be inflated into its own layout.
 * A subclass resolves the views and passes them to the constructor, which stores them in final
 * fields. Every static inflate and bind method ends in ViewDataBinding's inflateInternal or bind
 * with the include_controller_layout id, and the short overloads add DataBindingUtil's default
 * component.
 */
package com.ralbenex.body.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.belroro.ads.AdBannerView;
import com.ralbenex.body.R;

public abstract class IncludeControllerLayoutBinding extends ViewDataBinding {
  @NonNull
  public final AdBannerView adBannerView;

  /**
   * A ViewStubProxy is held instead of the stub itself because the stub leaves the hierarchy once
   * it is inflated. The proxy keeps the stub until then, and afterwards the inflated root and its
   * binding, if one was created.
   */
  @NonNull
  public final ViewStubProxy composeStub;

  @NonNull
  public final ViewStubProxy cropStub;

  @NonNull
  public final ViewStubProxy eliminateAcneStub;

  @NonNull
  public final ViewStubProxy faceFilterStub;

  @NonNull
  public final ViewStubProxy facialRemodelingStub;

  @NonNull
  public final ViewStubProxy longLegsStub;

  @NonNull
  public final ViewStubProxy muscleStub;

  @NonNull
  public final ViewStubProxy oneKeyStub;

  @NonNull
  public final ViewStubProxy plumbStub;

  @NonNull
  public final ViewStubProxy skinStub;

  @NonNull
  public final ViewStubProxy thinBodyStub;

  @NonNull
  public final ViewStubProxy thinStub;

  @NonNull
  public final ViewStubProxy whitenFixStub;

  @NonNull
  public final ViewStubProxy wrinkleRemovalStub;

  /**
   * _localFieldCount reserves change-tracking slots in the superclass. Stubs that have not been
   * inflated yet are still passed in, wrapped in their proxies.
   */
  public IncludeControllerLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AdBannerView adBannerView, ViewStubProxy composeStub, ViewStubProxy cropStub,
      ViewStubProxy eliminateAcneStub, ViewStubProxy faceFilterStub,
      ViewStubProxy facialRemodelingStub, ViewStubProxy longLegsStub, ViewStubProxy muscleStub,
      ViewStubProxy oneKeyStub, ViewStubProxy plumbStub, ViewStubProxy skinStub,
      ViewStubProxy thinBodyStub, ViewStubProxy thinStub, ViewStubProxy whitenFixStub,
      ViewStubProxy wrinkleRemovalStub) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adBannerView = adBannerView;
    this.composeStub = composeStub;
    this.cropStub = cropStub;
    this.eliminateAcneStub = eliminateAcneStub;
    this.faceFilterStub = faceFilterStub;
    this.facialRemodelingStub = facialRemodelingStub;
    this.longLegsStub = longLegsStub;
    this.muscleStub = muscleStub;
    this.oneKeyStub = oneKeyStub;
    this.plumbStub = plumbStub;
    this.skinStub = skinStub;
    this.thinBodyStub = thinBodyStub;
    this.thinStub = thinStub;
    this.whitenFixStub = whitenFixStub;
    this.wrinkleRemovalStub = wrinkleRemovalStub;
  }

  @NonNull
  public static IncludeControllerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the four-argument form with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static IncludeControllerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards to the two-argument form with the default component, which inflates with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static IncludeControllerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates include_controller_layout, and with attachToRoot true the new root is added to
    // root.
    return ViewDataBinding.<IncludeControllerLayoutBinding>inflateInternal(inflater, R.layout.include_controller_layout, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static IncludeControllerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses no parent, so the caller must attach the returned root itself.
    return ViewDataBinding.<IncludeControllerLayoutBinding>inflateInternal(inflater, R.layout.include_controller_layout, null, false, component);
  }

  public static IncludeControllerLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static IncludeControllerLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from include_controller_layout instead of creating one, and
    // casts the result to this type.
    return (IncludeControllerLayoutBinding)bind(component, view, R.layout.include_controller_layout);
  }
}
