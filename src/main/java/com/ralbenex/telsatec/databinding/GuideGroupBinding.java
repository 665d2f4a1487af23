/*
 * Gives typed access to the guide_group layout: a ConstraintLayout root and three ViewStubs. Each
 * ViewStub is wrapped in a ViewStubProxy, so its content is inflated only on demand and, when that
 * content is a data-binding layout, gets its own binding. Instances come from the bind overloads
 * for a view already inflated or the inflate overloads for R.layout.guide_group, both routed
 * through ViewDataBinding helpers that pick the subclass for that layout.
 */
package com.ralbenex.telsatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.ralbenex.telsatec.R;

public abstract class GuideGroupBinding extends ViewDataBinding {
  /**
   * Wraps the ViewStub with id guide_page_1 (slot 1); the proxy's getBinding() stays null until
   * the stub is inflated.
   */
  @NonNull
  public final ViewStubProxy guidePage1Stub;

  @NonNull
  public final ViewStubProxy guidePage2Stub;

  @NonNull
  public final ViewStubProxy guidePageSplashStub;

  /**
   * The layout's own root, slot 0, exposed as a field here rather than kept only in the subclass.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  public GuideGroupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewStubProxy guidePage1Stub, ViewStubProxy guidePage2Stub,
      ViewStubProxy guidePageSplashStub, ConstraintLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guidePage1Stub = guidePage1Stub;
    this.guidePage2Stub = guidePage2Stub;
    this.guidePageSplashStub = guidePageSplashStub;
    this.rootLayout = rootLayout;
  }

  public static GuideGroupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GuideGroupBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding class mapped to R.layout.guide_group and builds it over the given view.
    return (GuideGroupBinding)bind(component, view, R.layout.guide_group);
  }

  @NonNull
  public static GuideGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static GuideGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot false uses root only for layout params; true also adds the new tree to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GuideGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (GuideGroupBinding)inflateInternal(inflater, R.layout.guide_group, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static GuideGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (GuideGroupBinding)inflateInternal(inflater, R.layout.guide_group, null, false, component);
  }
}
