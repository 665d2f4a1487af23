/*
 * Typed holder for the views of the fragment_beauty_camera layout, read by controllers such as
 * InflatableViewController, which uses beautyCameraView and searches controllerLayout. Every view
 * field is final and is assigned once by the constructor, which a concrete subclass calls with
 * views it looked up in the inflated layout. The static inflate methods build an instance by
 * inflating the layout, bind wraps an existing view tree, and the overloads without a component
 * pass DataBindingUtil's default component. The beauty and filter panels are held as ViewStubProxy
 * objects because their views do not exist until the stubs are inflated.
 */
package com.ralbenex.beautycamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.beautycamera.R;
import com.ralbenex.beautycamera.widget.ClickDelegateImageView;
import com.ralbenex.beautycamera.widget.ClickDelegateSuperTextView;
import com.ralbenex.beautycamera.widget.CustomSwitchView;
import com.ralbenex.beautycamera.widget.IndicatorTextView;
import com.ralbenex.beautycamera.widget.TouchMotionLayout;
import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView;
import com.ralbenex.commont.widget.ShapeView;
import com.ralbenex.commont.widget.card.CardImageView;

/**
 * CAMERA
 */
public abstract class FragmentBeautyCameraBinding extends ViewDataBinding {
  /**
   * InflatableViewController takes its beauty parameter controller from this view and refreshes
   * the beauty state through it.
   */
  @NonNull
  public final BeautyCameraXView beautyCameraView;

  @NonNull
  public final CustomSwitchView beautySwitch;

  @NonNull
  public final RecyclerView cameraSelectorList;

  @NonNull
  public final ShapeView controllerBg;

  /**
   * The container in which InflatableViewController looks up panel stubs and already inflated
   * panel views by id.
   */
  @NonNull
  public final FrameLayout controllerLayout;

  @NonNull
  public final View includeAspectRatio;

  /**
   * Wraps the beauty panel's ViewStub; its getBinding() stays null until the stub has been
   * inflated, which is why executeBindings in the implementation checks it.
   */
  @NonNull
  public final ViewStubProxy includeBeautyStub;

  @NonNull
  public final View includeDelay;

  @NonNull
  public final ViewStubProxy includeFilterStub;

  @NonNull
  public final View includeFlash;

  @NonNull
  public final CardImageView ivBack;

  @NonNull
  public final ImageView ivBackController;

  @NonNull
  public final ImageView ivCompare;

  @NonNull
  public final ClickDelegateImageView ivJiugongge;

  @NonNull
  public final CardImageView ivToggle;

  @NonNull
  public final IndicatorTextView modeSelector;

  @NonNull
  public final TouchMotionLayout touchMotionLayout;

  @NonNull
  public final ClickDelegateSuperTextView stvBeauty;

  @NonNull
  public final ClickDelegateSuperTextView stvFilter;

  @NonNull
  public final TextView tvBeauty;

  @NonNull
  public final ImageView tvTake;

  /**
   * Parameter order must match the order in which the implementation passes its bindings slots;
   * _localFieldCount goes to ViewDataBinding unchanged.
   */
  public FragmentBeautyCameraBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BeautyCameraXView beautyCameraView, CustomSwitchView beautySwitch,
      RecyclerView cameraSelectorList, ShapeView controllerBg, FrameLayout controllerLayout,
      View includeAspectRatio, ViewStubProxy includeBeautyStub, View includeDelay,
      ViewStubProxy includeFilterStub, View includeFlash, CardImageView ivBack,
      ImageView ivBackController, ImageView ivCompare, ClickDelegateImageView ivJiugongge,
      CardImageView ivToggle, IndicatorTextView modeSelector,
      TouchMotionLayout touchMotionLayout, ClickDelegateSuperTextView stvBeauty,
      ClickDelegateSuperTextView stvFilter, TextView tvBeauty, ImageView tvTake) {
    super(_bindingComponent, _root, _localFieldCount);
    this.beautyCameraView = beautyCameraView;
    this.beautySwitch = beautySwitch;
    this.cameraSelectorList = cameraSelectorList;
    this.controllerBg = controllerBg;
    this.controllerLayout = controllerLayout;
    this.includeAspectRatio = includeAspectRatio;
    this.includeBeautyStub = includeBeautyStub;
    this.includeDelay = includeDelay;
    this.includeFilterStub = includeFilterStub;
    this.includeFlash = includeFlash;
    this.ivBack = ivBack;
    this.ivBackController = ivBackController;
    this.ivCompare = ivCompare;
    this.ivJiugongge = ivJiugongge;
    this.ivToggle = ivToggle;
    this.modeSelector = modeSelector;
    this.touchMotionLayout = touchMotionLayout;
    this.stvBeauty = stvBeauty;
    this.stvFilter = stvFilter;
    this.tvBeauty = tvBeauty;
    this.tvTake = tvTake;
  }
  @Deprecated
  @NonNull
  public static FragmentBeautyCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout into root, attaching it only when attachToRoot is true, and returns the
    // binding created for it.
    return ViewDataBinding.<FragmentBeautyCameraBinding>inflateInternal(inflater, R.layout.fragment_beauty_camera, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentBeautyCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentBeautyCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add the returned root to a
    // hierarchy.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentBeautyCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentBeautyCameraBinding>inflateInternal(inflater, R.layout.fragment_beauty_camera, null, false, component);
  }

  /**
   * bind(view, DataBindingUtil.getDefaultComponent())
   */
  public static FragmentBeautyCameraBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentBeautyCameraBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an existing view tree that must come from fragment_beauty_camera; the cast assumes the
    // returned binding belongs to this layout.
    return (FragmentBeautyCameraBinding)bind(component, view, R.layout.fragment_beauty_camera);
  }
}
