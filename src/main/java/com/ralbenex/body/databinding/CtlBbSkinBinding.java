/*
 * Typed handle for the ctl_bb_skin layout. It holds final references to six of the layout's views
 * and offers static factories that either inflate the layout or attach to a view that is already
 * inflated. Every factory goes through ViewDataBinding, which builds the concrete subclass, so
 * callers get back this abstract type with its view fields already set. The overloads without a
 * component pass DataBindingUtil's default component to the deprecated overloads that take one.
 */
package com.ralbenex.body.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.body.R;
import com.ralbenex.commont.widget.SuperTextView;
import com.ralbenex.commont.widget.slider.TextSliderCompat;

/**
 * Abstract, so the concrete subclass supplies the rebind logic. The public final view fields are
 * set once in the constructor and are marked non-null.
 */
public abstract class CtlBbSkinBinding extends ViewDataBinding {

  @NonNull
  public final View bgView;

  @NonNull
  public final RecyclerView classification;

  @NonNull
  public final View line;

  @NonNull
  public final RecyclerView rvBeautifyFaceInnerFunctions;

  @NonNull
  public final SuperTextView stvReset;

  @NonNull
  public final TextSliderCompat textSlider;

  public CtlBbSkinBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View bgView, RecyclerView classification, View line,
      RecyclerView rvBeautifyFaceInnerFunctions, SuperTextView stvReset,
      TextSliderCompat textSlider) {
    // The superclass must be built before any field is assigned. _localFieldCount is the number of
    // observable fields it tracks, and the subclass in this package passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.bgView = bgView;
    this.classification = classification;
    this.line = line;
    this.rvBeautifyFaceInnerFunctions = rvBeautifyFaceInnerFunctions;
    this.stvReset = stvReset;
    this.textSlider = textSlider;
  }

  @NonNull
  public static CtlBbSkinBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root comes back detached and without parent layout params.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CtlBbSkinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form but with the default component filled in.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CtlBbSkinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.ctl_bb_skin into root, attaching only when attachToRoot is
    // true, and returns the binding made for it.
    return ViewDataBinding.<CtlBbSkinBinding>inflateInternal(inflater, R.layout.ctl_bb_skin, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static CtlBbSkinBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent and false for attaching give a standalone root view.
    return ViewDataBinding.<CtlBbSkinBinding>inflateInternal(inflater, R.layout.ctl_bb_skin, null, false, component);
  }

  public static CtlBbSkinBinding bind(@NonNull View view) {
    // Wraps a view that is already inflated instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CtlBbSkinBinding bind(@NonNull View view, @Nullable Object component) {
    // The superclass bind resolves the binding for layout R.layout.ctl_bb_skin on view, and the
    // result is cast to this type.
    return (CtlBbSkinBinding)bind(component, view, R.layout.ctl_bb_skin);
  }
}
