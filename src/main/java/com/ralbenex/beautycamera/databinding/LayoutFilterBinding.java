/*
 * Gives typed access to the two views of the layout_filter layout: a FaceFilterView and a
 * TextSliderCompat called scFilter. Callers obtain an instance only through the static bind or
 * inflate methods. The overloads without a component delegate with
 * DataBindingUtil.getDefaultComponent(). The deprecated overloads then call ViewDataBinding.bind
 * or inflateInternal with R.layout.layout_filter.
 */
package com.ralbenex.beautycamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.beautycamera.R;
import com.ralbenex.commont.widget.slider.TextSliderCompat;
import com.ralbenex.fu.widget.FaceFilterView;

/**
 * Both view fields are final and set once in the constructor, so they stay fixed for the binding's
 * life, and subclasses must supply non-null views.
 */
public abstract class LayoutFilterBinding extends ViewDataBinding {
  @NonNull
  public final FaceFilterView faceFilterView;

  @NonNull
  public final TextSliderCompat scFilter;

  public LayoutFilterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FaceFilterView faceFilterView, TextSliderCompat scFilter) {
    super(_bindingComponent, _root, _localFieldCount);
    this.faceFilterView = faceFilterView;
    this.scFilter = scFilter;
  }

  @Deprecated
  public static LayoutFilterBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding class for layout_filter; the cast is valid only for a view
    // inflated from that layout.
    return (LayoutFilterBinding)bind(component, view, R.layout.layout_filter);
  }

  public static LayoutFilterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root lends its layout params even when attachToRoot is false, and the inflated tree joins
    // root only when attachToRoot is true.
    return (LayoutFilterBinding)ViewDataBinding.inflateInternal(inflater, R.layout.layout_filter, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LayoutFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The result has no parent, so the caller must attach the binding's root view itself.
    return (LayoutFilterBinding)ViewDataBinding.inflateInternal(inflater, R.layout.layout_filter, null, false, component);
  }

  @NonNull
  public static LayoutFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
}
