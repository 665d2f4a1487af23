/*
 * Exposes three views of the controller_erase layout as final fields: the brush seek bar, the
 * range seek bar and the brush label. Each inflate and bind overload resolves to inflateInternal
 * or bind with R.layout.controller_erase. When no component is given, DataBindingUtil's default
 * component is filled in, so the returned binding always matches that layout.
 */
package com.telsatec.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.seekbar.IndicatorSeekBar;
import com.telsatec.video.R;
import com.telsatec.video.widget.edit.controller.erase.SeekBarRangeView;

public abstract class ControllerEraseBinding extends ViewDataBinding {

  @NonNull
  public final IndicatorSeekBar indicatorSeekBar;

  @NonNull
  public final SeekBarRangeView rangeSeekBar;

  @NonNull
  public final TextView brushText;

  /**
   * Receives the three views already looked up by the subclass, and _localFieldCount tells the
   * base class how many observable fields to track.
   */
  public ControllerEraseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      IndicatorSeekBar indicatorSeekBar, SeekBarRangeView rangeSeekBar, TextView brushText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.indicatorSeekBar = indicatorSeekBar;
    this.rangeSeekBar = rangeSeekBar;
    this.brushText = brushText;
  }

  @NonNull
  public static ControllerEraseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ControllerEraseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ControllerEraseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout parameters and the caller adds the
    // returned root view itself.
    return ViewDataBinding.<ControllerEraseBinding>inflateInternal(inflater, R.layout.controller_erase, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ControllerEraseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as passing a null root with attachToRoot false, so the inflated view is left detached.
    return ViewDataBinding.<ControllerEraseBinding>inflateInternal(inflater, R.layout.controller_erase, null, false, component);
  }

  public static ControllerEraseBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ControllerEraseBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the base bind returning the binding class registered for this layout id.
    return (ControllerEraseBinding)bind(component, view, R.layout.controller_erase);
  }
}
