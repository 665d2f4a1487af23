/*
 * Declares the typed view holder for the settings layout R.layout.fragment_setting_new, with three
 * views and no bindable variables. The inflate overloads end in ViewDataBinding.inflateInternal
 * with that layout id, and the bind overloads cast the base lookup's result. After inflating,
 * callers work with the views directly, for example by giving settingGroup an adapter and a click
 * handler to backButton.
 */
package com.ralbenex.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.commont.widget.card.CardImageView;
import com.ralbenex.usercenter.R;

/**
 * 设置页面功能
 */
public abstract class FragmentSettingNewBinding extends ViewDataBinding {
  @NonNull
  public final CardImageView backButton;

  @NonNull
  public final RecyclerView settingGroup;

  @NonNull
  public final TextView titleText;

  /**
   * The three views are stored unchanged. _localFieldCount goes to the base class, and the
   * concrete class passes 0 for it.
   */
  public FragmentSettingNewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardImageView backButton, RecyclerView settingGroup, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.settingGroup = settingGroup;
    this.titleText = titleText;
  }

  @NonNull
  public static FragmentSettingNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates with the default component. The result is attached to root only when attachToRoot
    // is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentSettingNewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the returned root view is not attached to any container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSettingNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.fragment_setting_new through the base helper and returns the resulting
    // binding.
    return ViewDataBinding.<FragmentSettingNewBinding>inflateInternal(inflater, R.layout.fragment_setting_new, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentSettingNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSettingNewBinding>inflateInternal(inflater, R.layout.fragment_setting_new, null, false, component);
  }

  /**
   * Binds an existing root of fragment_setting_new using the default component.
   */
  public static FragmentSettingNewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSettingNewBinding bind(@NonNull View view, @Nullable Object component) {
    // The base lookup is keyed by R.layout.fragment_setting_new, and its result is cast to this
    // type.
    return (FragmentSettingNewBinding)bind(component, view, R.layout.fragment_setting_new);
  }
}
