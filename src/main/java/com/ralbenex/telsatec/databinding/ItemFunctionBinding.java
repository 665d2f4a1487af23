/*
 * Holds the two views of the item_function layout and offers static factories that inflate that
 * layout or bind a tree laid out from it. Each factory calls ViewDataBinding's bind or
 * inflateInternal with the item_function layout id, and the forms without a component argument use
 * DataBindingUtil.getDefaultComponent(). ItemFunctionBindingImpl builds the instance and passes
 * the views to the constructor.
 */
package com.ralbenex.telsatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.SuperTextView;
import com.ralbenex.telsatec.R;

public abstract class ItemFunctionBinding extends ViewDataBinding {
  /**
   * Filled from the view with id fl_new_function; it is typed as a TextView.
   */
  @NonNull
  public final TextView flNewFunction;

  @NonNull
  public final SuperTextView stvItemView;

  /**
   * Order matters: ItemFunctionBindingImpl passes slot 2 first and slot 1 second, matching
   * flNewFunction then stvItemView.
   */
  public ItemFunctionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView flNewFunction, SuperTextView stvItemView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flNewFunction = flNewFunction;
    this.stvItemView = stvItemView;
  }

  @Deprecated
  public static ItemFunctionBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the tree having been laid out from item_function.
    return (ItemFunctionBinding)bind(component, view, R.layout.item_function);
  }

  public static ItemFunctionBinding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemFunctionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ItemFunctionBinding)inflateInternal(inflater, R.layout.item_function, null, false, component);
  }

  @Deprecated
  @NonNull
  public static ItemFunctionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The caller chooses the parent and whether to attach to it.
    return (ItemFunctionBinding)inflateInternal(inflater, R.layout.item_function, root, attachToRoot, component);
  }

  @NonNull
  public static ItemFunctionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemFunctionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Default-component shortcut for the parent-aware inflate, handy when the row is created for a
    // container.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
