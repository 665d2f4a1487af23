/*
 * Gives typed access to the five views of the layout_beauty layout: a TextSliderCompat called
 * beautyIntensity, a divider View called line, two RecyclerViews (rvBeautifyClassification and
 * rvBeautifyFaceInnerFunctions), and a reset SuperTextView. Callers obtain an instance through the
 * static bind or inflate methods. The overloads without a component fetch
 * DataBindingUtil.getDefaultComponent() and delegate to the @Deprecated overloads. All inflation
 * therefore ends in ViewDataBinding.inflateInternal with R.layout.layout_beauty, and all binding
 * ends in ViewDataBinding.bind with that same id.
 */
package com.ralbenex.beautycamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.beautycamera.R;
import com.ralbenex.commont.widget.SuperTextView;
import com.ralbenex.commont.widget.slider.TextSliderCompat;

public abstract class LayoutBeautyBinding extends ViewDataBinding {
  @NonNull
  public final TextSliderCompat beautyIntensity;

  @NonNull
  public final View line;

  @NonNull
  public final RecyclerView rvBeautifyClassification;

  @NonNull
  public final RecyclerView rvBeautifyFaceInnerFunctions;

  @NonNull
  public final SuperTextView stvReset;

  public LayoutBeautyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextSliderCompat beautyIntensity, View line, RecyclerView rvBeautifyClassification,
      RecyclerView rvBeautifyFaceInnerFunctions, SuperTextView stvReset) {
    super(_bindingComponent, _root, _localFieldCount);
    this.beautyIntensity = beautyIntensity;
    this.line = line;
    this.rvBeautifyClassification = rvBeautifyClassification;
    this.rvBeautifyFaceInnerFunctions = rvBeautifyFaceInnerFunctions;
    this.stvReset = stvReset;
  }

  @Deprecated
  public static LayoutBeautyBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets ViewDataBinding pick the binding class for layout_beauty; the cast
    // assumes the view was inflated from that layout.
    return (LayoutBeautyBinding)bind(component, view, R.layout.layout_beauty);
  }

  public static LayoutBeautyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutBeautyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root provides layout params even when attachToRoot is false, and the inflated tree is added
    // to root only when attachToRoot is true.
    return (LayoutBeautyBinding)ViewDataBinding.inflateInternal(inflater, R.layout.layout_beauty, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LayoutBeautyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Without a parent the inflated root is left detached, so the caller must add it to a
    // hierarchy.
    return (LayoutBeautyBinding)ViewDataBinding.inflateInternal(inflater, R.layout.layout_beauty, null, false, component);
  }

  @NonNull
  public static LayoutBeautyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // This overload only adds the default component, so it behaves like the four-argument overload
    // with DataBindingUtil's default.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutBeautyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
}
