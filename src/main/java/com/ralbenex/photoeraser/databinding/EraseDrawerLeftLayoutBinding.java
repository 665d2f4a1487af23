/*
 * Typed holder for the erase_drawer_left_layout views, a RecyclerView list and an ImageView
 * switch, plus static helpers that inflate or bind that layout. The inflate overloads all resolve
 * to inflateInternal with this layout id, and the bind overloads resolve to the library's bind
 * lookup. The concrete binding supplies the two views through the constructor.
 */
package com.ralbenex.photoeraser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.photoeraser.R;

public abstract class EraseDrawerLeftLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView effectSwitch;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The constructor takes recyclerView before effectSwitch, the reverse of the field order, so
   * callers must follow the parameter order and not the field order.
   */
  public EraseDrawerLeftLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView, ImageView effectSwitch) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.effectSwitch = effectSwitch;
  }

  @NonNull
  public static EraseDrawerLeftLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EraseDrawerLeftLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated view is added to root; in either case the binding for
    // the inflated layout is returned.
    return ViewDataBinding.<EraseDrawerLeftLayoutBinding>inflateInternal(inflater, R.layout.erase_drawer_left_layout, root, attachToRoot, component);
  }

  @NonNull
  public static EraseDrawerLeftLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EraseDrawerLeftLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<EraseDrawerLeftLayoutBinding>inflateInternal(inflater, R.layout.erase_drawer_left_layout, null, false, component);
  }

  public static EraseDrawerLeftLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EraseDrawerLeftLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Relies on the view having been inflated from erase_drawer_left_layout, since both the lookup
    // and the cast are tied to that layout id.
    return (EraseDrawerLeftLayoutBinding)bind(component, view, R.layout.erase_drawer_left_layout);
  }
}
