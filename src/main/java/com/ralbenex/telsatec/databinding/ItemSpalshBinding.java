/*
 * Holds an image and two text views of the item_spalsh layout and offers static factories that
 * inflate that layout or bind a tree laid out from it. Each factory reaches ViewDataBinding's bind
 * or inflateInternal with the item_spalsh layout id. The overloads without a component argument
 * pass DataBindingUtil.getDefaultComponent(). Callers read image, textFirst and textSecond
 * directly to fill the row.
 */
package com.ralbenex.telsatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.telsatec.R;

public abstract class ItemSpalshBinding extends ViewDataBinding {
  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView textFirst;

  @NonNull
  public final TextView textSecond;

  /**
   * textFirst and textSecond share a type, so passing them in swapped order would compile yet wire
   * the wrong views.
   */
  public ItemSpalshBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView image, TextView textFirst, TextView textSecond) {
    super(_bindingComponent, _root, _localFieldCount);
    this.image = image;
    this.textFirst = textFirst;
    this.textSecond = textSecond;
  }

  @Deprecated
  public static ItemSpalshBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view tree was laid out from item_spalsh.
    return (ItemSpalshBinding)bind(component, view, R.layout.item_spalsh);
  }

  public static ItemSpalshBinding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemSpalshBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, leaving the root detached.
    return (ItemSpalshBinding)inflateInternal(inflater, R.layout.item_spalsh, null, false, component);
  }

  @Deprecated
  @NonNull
  public static ItemSpalshBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The caller chooses the parent and whether to attach, which suits adapter rows built for a
    // container.
    return (ItemSpalshBinding)inflateInternal(inflater, R.layout.item_spalsh, root, attachToRoot, component);
  }

  @NonNull
  public static ItemSpalshBinding inflate(@NonNull LayoutInflater inflater) {
    // Default-component shortcut for the detached inflate.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemSpalshBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Default-component shortcut for the parent-aware inflate.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
