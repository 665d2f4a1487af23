/*
 * Base binding type for the item_save_function layout, whose only bound view is a SuperTextView.
 * The bind overloads wrap an existing view and the inflate overloads create one. The overloads
 * without a component supply DataBindingUtil.getDefaultComponent() and delegate to the deprecated
 * overloads, which cast the library result to this type.
 */
package com.ralbenex.exporter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.SuperTextView;
import com.ralbenex.exporter.R;

public abstract class ItemSaveFunctionBinding extends ViewDataBinding {

  /**
   * The item's root view, filled from slot 0 by the implementing class.
   */
  @NonNull
  public final SuperTextView saveFunctionText;

  /**
   * The local field count is handed straight to ViewDataBinding; the implementing class passes 0.
   */
  public ItemSaveFunctionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SuperTextView saveFunctionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.saveFunctionText = saveFunctionText;
  }

  /**
   * Wraps a view already inflated from item_save_function, using the default binding component.
   */
  public static ItemSaveFunctionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemSaveFunctionBinding bind(@NonNull View view, @Nullable Object component) {
    // The library uses R.layout.item_save_function to pick the implementation returned here.
    return (ItemSaveFunctionBinding)bind(component, view, R.layout.item_save_function);
  }

  @NonNull
  public static ItemSaveFunctionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * root and attachToRoot are passed unchanged to the library's inflateInternal.
   */
  @NonNull
  public static ItemSaveFunctionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemSaveFunctionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemSaveFunctionBinding)inflateInternal(inflater, R.layout.item_save_function, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ItemSaveFunctionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attachment, so the item gets no layout params from a container.
    return (ItemSaveFunctionBinding)inflateInternal(inflater, R.layout.item_save_function, null, false, component);
  }
}
