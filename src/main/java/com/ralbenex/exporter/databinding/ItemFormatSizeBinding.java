/*
 * Base binding type for the item_format_size layout, whose only bound view is one SaveButton2. The
 * bind methods wrap an existing view and the inflate methods create one. The overloads without a
 * component pass DataBindingUtil.getDefaultComponent() on to the deprecated overloads that take
 * one, and those cast the library's result to this type.
 */
package com.ralbenex.exporter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.exporter.R;
import com.ralbenex.exporter.widget.SaveButton2;

public abstract class ItemFormatSizeBinding extends ViewDataBinding {

  /**
   * The root view of the item, filled from slot 0 by the implementing class.
   */
  @NonNull
  public final SaveButton2 saveButton;

  /**
   * The local field count goes to ViewDataBinding unchanged; the implementing class passes 0.
   */
  public ItemFormatSizeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SaveButton2 saveButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.saveButton = saveButton;
  }

  /**
   * Wraps a view already inflated from item_format_size, using the default binding component.
   */
  public static ItemFormatSizeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemFormatSizeBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets the library select the matching implementation before the cast.
    return (ItemFormatSizeBinding)bind(component, view, R.layout.item_format_size);
  }

  @NonNull
  public static ItemFormatSizeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Whether the view is attached to root is left to the library's inflateInternal, which receives
   * root and attachToRoot as given.
   */
  @NonNull
  public static ItemFormatSizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemFormatSizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemFormatSizeBinding)inflateInternal(inflater, R.layout.item_format_size, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ItemFormatSizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the returned root carries no layout params
    // from a container.
    return (ItemFormatSizeBinding)inflateInternal(inflater, R.layout.item_format_size, null, false, component);
  }
}
