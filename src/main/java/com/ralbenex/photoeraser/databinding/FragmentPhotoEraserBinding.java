/*
 * Declares typed access to the views of the fragment_photo_eraser screen. These are two ad
 * banners, the layout containers, the controller list, two vertical seek bars, the proxy render
 * view, two included head bindings, and thirteen lazily inflated controller stubs wrapped in
 * ViewStubProxy. It also holds the PhotoEraserFragment variable in mFragment, which is set through
 * the abstract setFragment that the concrete binding implements. Callers create an instance
 * through the inflate or bind helpers, which all resolve to this layout id. They then read the
 * fields, or expand a stub through its proxy.
 */
package com.ralbenex.photoeraser.databinding;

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
import androidx.databinding.ViewStubProxy;

import com.belroro.ads.AdBannerView;
import com.ralbenex.commont.adapter.navigation.ControllerNavigationView;
import com.ralbenex.commont.render.view.ProxyView;
import com.ralbenex.commont.widget.seekbar.VerticalSeekBar;
import com.ralbenex.photoeraser.R;
import com.ralbenex.photoeraser.fragmet.PhotoEraserFragment;

public abstract class FragmentPhotoEraserBinding extends ViewDataBinding {
  @NonNull
  public final AdBannerView adBanner;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final AdBannerView controllerAd;

  /**
   * This is the binding of the included controller head layout, not a view; its own fields hold
   * that layout's views.
   */
  @NonNull
  public final IncludePeControllerHeadBinding controllerHead;

  @NonNull
  public final LinearLayout controllerLayout;

  @NonNull
  public final ControllerNavigationView controllerList;

  /**
   * Each ctl stub proxy wraps a ViewStub. Its view and binding exist only after the stub is
   * inflated, so read them through the proxy instead of caching them beforehand.
   */
  @NonNull
  public final ViewStubProxy ctlBlurStub;

  @NonNull
  public final ViewStubProxy ctlCloneStub;

  @NonNull
  public final ViewStubProxy ctlComposeStub;

  @NonNull
  public final ViewStubProxy ctlCropStub;

  @NonNull
  public final ViewStubProxy ctlDeleteObjectNewStub;

  @NonNull
  public final ViewStubProxy ctlDeleteTextStub;

  @NonNull
  public final ViewStubProxy ctlEffectStub;

  @NonNull
  public final ViewStubProxy ctlFaceFilterStub;

  @NonNull
  public final ViewStubProxy ctlMosaicStub;

  @NonNull
  public final ViewStubProxy ctlPatchStub;

  @NonNull
  public final ViewStubProxy ctlQuickDeleteStub;

  @NonNull
  public final ViewStubProxy ctlRestoreStub;

  @NonNull
  public final ViewStubProxy ctlSceneFilterStub;

  /**
   * Binding of the included head layout, placed inside includeContainer together with
   * controllerHead.
   */
  @NonNull
  public final IncludePeHeadBinding headBinding;

  @NonNull
  public final VerticalSeekBar leftSeekBar;

  @NonNull
  public final ProxyView proxyView;

  @NonNull
  public final VerticalSeekBar rightSeekBar;

  // Holds the included head layouts
  @NonNull
  public final FrameLayout includeContainer;

  @Bindable
  public PhotoEraserFragment mFragment;

  /**
   * Stores each view once. The concrete binding passes the views in this fixed parameter order, so
   * adding a view means changing both this signature and that call.
   */
  public FragmentPhotoEraserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AdBannerView adBanner, LinearLayout bottomContainer, AdBannerView controllerAd,
      IncludePeControllerHeadBinding controllerHead, LinearLayout controllerLayout,
      ControllerNavigationView controllerList, ViewStubProxy ctlBlurStub,
      ViewStubProxy ctlCloneStub, ViewStubProxy ctlComposeStub, ViewStubProxy ctlCropStub,
      ViewStubProxy ctlDeleteObjectNewStub, ViewStubProxy ctlDeleteTextStub,
      ViewStubProxy ctlEffectStub, ViewStubProxy ctlFaceFilterStub, ViewStubProxy ctlMosaicStub,
      ViewStubProxy ctlPatchStub, ViewStubProxy ctlQuickDeleteStub, ViewStubProxy ctlRestoreStub,
      ViewStubProxy ctlSceneFilterStub, IncludePeHeadBinding headBinding,
      VerticalSeekBar leftSeekBar, ProxyView proxyView, VerticalSeekBar rightSeekBar,
      FrameLayout includeContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adBanner = adBanner;
    this.bottomContainer = bottomContainer;
    this.controllerAd = controllerAd;
    this.controllerHead = controllerHead;
    this.controllerLayout = controllerLayout;
    this.controllerList = controllerList;
    this.ctlBlurStub = ctlBlurStub;
    this.ctlCloneStub = ctlCloneStub;
    this.ctlComposeStub = ctlComposeStub;
    this.ctlCropStub = ctlCropStub;
    this.ctlDeleteObjectNewStub = ctlDeleteObjectNewStub;
    this.ctlDeleteTextStub = ctlDeleteTextStub;
    this.ctlEffectStub = ctlEffectStub;
    this.ctlFaceFilterStub = ctlFaceFilterStub;
    this.ctlMosaicStub = ctlMosaicStub;
    this.ctlPatchStub = ctlPatchStub;
    this.ctlQuickDeleteStub = ctlQuickDeleteStub;
    this.ctlRestoreStub = ctlRestoreStub;
    this.ctlSceneFilterStub = ctlSceneFilterStub;
    this.headBinding = headBinding;
    this.leftSeekBar = leftSeekBar;
    this.proxyView = proxyView;
    this.rightSeekBar = rightSeekBar;
    this.includeContainer = includeContainer;
  }

  /**
   * Implemented by the concrete binding, which stores the value in mFragment.
   */
  public abstract void setFragment(@Nullable PhotoEraserFragment fragment);

  @Nullable
  public PhotoEraserFragment getFragment() {
    return mFragment;
  }

  @NonNull
  public static FragmentPhotoEraserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPhotoEraserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload ends either here or in the two-argument variant, and both use
    // fragment_photo_eraser as the layout.
    return ViewDataBinding.<FragmentPhotoEraserBinding>inflateInternal(inflater, R.layout.fragment_photo_eraser, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPhotoEraserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPhotoEraserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the returned root is detached and the caller must add it to a
    // container.
    return ViewDataBinding.<FragmentPhotoEraserBinding>inflateInternal(inflater, R.layout.fragment_photo_eraser, null, false, component);
  }

  public static FragmentPhotoEraserBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPhotoEraserBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from fragment_photo_eraser.
    return (FragmentPhotoEraserBinding)bind(component, view, R.layout.fragment_photo_eraser);
  }
}
