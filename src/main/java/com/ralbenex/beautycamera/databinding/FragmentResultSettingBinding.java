/*
 * Typed holder for the eleven views of the fragment_result_setting layout, which include two
 * SwitchCompat toggles with their icons and labels. The constructor assigns every view field once
 * from what a concrete subclass passes in. inflate creates the layout and its binding in one step,
 * and bind wraps an existing view tree. The overloads that take no component fall back to
 * DataBindingUtil's default component.
 */
package com.ralbenex.beautycamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.beautycamera.R;
import com.ralbenex.commont.widget.ShapeView;
import com.ralbenex.commont.widget.card.CardImageView;

/**
 * SETTING PAGE
 */
public abstract class FragmentResultSettingBinding extends ViewDataBinding {
  @NonNull
  public final CardImageView ivBack;

  @NonNull
  public final ImageView ivHd;

  @NonNull
  public final ImageView ivRemoveWatermark;

  @NonNull
  public final ShapeView line;

  @NonNull
  public final ShapeView settingBg;

  @NonNull
  public final TextView subtitle;

  /**
   * Only the widget reference is held; nothing in this binding reads or writes the switch state.
   */
  @NonNull
  public final SwitchCompat switchHd;

  @NonNull
  public final SwitchCompat switchRemoveWatermark;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvHd;

  @NonNull
  public final TextView tvRemoveWatermark;

  /**
   * Parameters are positional and must stay in the order the implementation passes its slots; the
   * two SwitchCompat arguments sit next to each other and share a type, so swapping them would not
   * fail to compile.
   */
  public FragmentResultSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardImageView ivBack, ImageView ivHd, ImageView ivRemoveWatermark, ShapeView line,
      ShapeView settingBg, TextView subtitle, SwitchCompat switchHd,
      SwitchCompat switchRemoveWatermark, TextView title, TextView tvHd, TextView tvRemoveWatermark) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBack = ivBack;
    this.ivHd = ivHd;
    this.ivRemoveWatermark = ivRemoveWatermark;
    this.line = line;
    this.settingBg = settingBg;
    this.subtitle = subtitle;
    this.switchHd = switchHd;
    this.switchRemoveWatermark = switchRemoveWatermark;
    this.title = title;
    this.tvHd = tvHd;
    this.tvRemoveWatermark = tvRemoveWatermark;
  }
  @Deprecated
  @NonNull
  public static FragmentResultSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates into root and attaches only when attachToRoot is true.
    return ViewDataBinding.<FragmentResultSettingBinding>inflateInternal(inflater, R.layout.fragment_result_setting, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentResultSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentResultSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the caller decides where the returned root goes.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentResultSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes null and false, so inflation happens without a parent layout.
    return ViewDataBinding.<FragmentResultSettingBinding>inflateInternal(inflater, R.layout.fragment_result_setting, null, false, component);
  }

  /**
   * bind(view, DataBindingUtil.getDefaultComponent())
   */
  public static FragmentResultSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentResultSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of a fragment_result_setting layout.
    return (FragmentResultSettingBinding)bind(component, view, R.layout.fragment_result_setting);
  }
}
