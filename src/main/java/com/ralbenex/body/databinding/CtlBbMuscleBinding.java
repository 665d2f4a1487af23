/*
 * Exposes nine views of ctl_bb_muscle as final fields: three plain Views, an ImageView, two
 * CardImageViews, a RecyclerView, a FrameLayout and a TextSliderCompat. Static factories inflate
 * the layout or bind to an existing copy. Factories without a component forward
 * DataBindingUtil.getDefaultComponent() to the deprecated overloads. Those call ViewDataBinding's
 * inflateInternal or bind with this layout id and cast the result to this type.
 */
package com.ralbenex.body.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.body.R;
import com.ralbenex.commont.widget.card.CardImageView;
import com.ralbenex.commont.widget.slider.TextSliderCompat;

public abstract class CtlBbMuscleBinding extends ViewDataBinding {
  @NonNull
  public final View bgSlider;

  @NonNull
  public final View bgView;

  @NonNull
  public final ImageView eraseIcon;

  @NonNull
  public final View line;

  @NonNull
  public final CardImageView man;

  @NonNull
  public final RecyclerView muscleList;

  @NonNull
  public final FrameLayout muscleType;

  @NonNull
  public final TextSliderCompat textSlider;

  @NonNull
  public final CardImageView woman;

  /**
   * Parameters follow the alphabetical order of the field names, and the subclass must pass views
   * in exactly that order. bgSlider, bgView and line are all plain Views, and man and woman are
   * both CardImageViews, so a swapped pair still compiles.
   */
  public CtlBbMuscleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View bgSlider, View bgView, ImageView eraseIcon, View line, CardImageView man,
      RecyclerView muscleList, FrameLayout muscleType, TextSliderCompat textSlider,
      CardImageView woman) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bgSlider = bgSlider;
    this.bgView = bgView;
    this.eraseIcon = eraseIcon;
    this.line = line;
    this.man = man;
    this.muscleList = muscleList;
    this.muscleType = muscleType;
    this.textSlider = textSlider;
    this.woman = woman;
  }

  @Deprecated
  public static CtlBbMuscleBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated ctl_bb_muscle, because the base bind resolves it
    // against this layout id before the cast.
    return (CtlBbMuscleBinding)bind(component, view, R.layout.ctl_bb_muscle);
  }

  public static CtlBbMuscleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CtlBbMuscleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (CtlBbMuscleBinding)inflateInternal(inflater, R.layout.ctl_bb_muscle, null, false, component);
  }

  @Deprecated
  @NonNull
  public static CtlBbMuscleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (CtlBbMuscleBinding)inflateInternal(inflater, R.layout.ctl_bb_muscle, root, attachToRoot, component);
  }

  @NonNull
  public static CtlBbMuscleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CtlBbMuscleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Behaves like the deprecated four-argument overload called with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
