/*
 * Gives typed access to the views of one item_gpuimage_filter item: the filter preview image, its
 * name text, the empty, selected and no-bar selected icons, and the vip tag. Static bind and
 * inflate overloads supply the default component where needed and end in ViewDataBinding.bind or
 * inflateInternal for this layout, casting the result. The constructor keeps the views that a
 * subclass has found in final fields.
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

import com.ralbenex.commont.widget.RoundImageView;
import com.ralbenex.commont.widget.autofit.AutoFitTextView;
import com.ralbenex.photoeraser.R;

public abstract class ItemGpuimageFilterBinding extends ViewDataBinding {
  @NonNull
  public final ImageView emptyIcon;

  @NonNull
  public final RoundImageView filterImage;

  @NonNull
  public final AutoFitTextView filterName;

  @NonNull
  public final ImageView selectedIcon;

  @NonNull
  public final ImageView selectedNoBarIcon;

  @NonNull
  public final ImageView vipTag;

  /**
   * The views are listed in field-name order. emptyIcon comes first even though it is not first in
   * the layout's id map.
   */
  public ItemGpuimageFilterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView emptyIcon, RoundImageView filterImage, AutoFitTextView filterName,
      ImageView selectedIcon, ImageView selectedNoBarIcon, ImageView vipTag) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyIcon = emptyIcon;
    this.filterImage = filterImage;
    this.filterName = filterName;
    this.selectedIcon = selectedIcon;
    this.selectedNoBarIcon = selectedNoBarIcon;
    this.vipTag = vipTag;
  }

  /**
   * Wraps an already inflated item view, using the default binding component.
   */
  public static ItemGpuimageFilterBinding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemGpuimageFilterBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    return (ItemGpuimageFilterBinding)bind(component, view, R.layout.item_gpuimage_filter);
  }

  /**
   * The inflated item is not attached to any parent; it calls the two-argument overload with the
   * default component.
   */
  @NonNull
  public static ItemGpuimageFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Pass the list's parent as root with attachToRoot false so the item gets that parent's layout
   * parameters without being added to it yet.
   */
  @NonNull
  public static ItemGpuimageFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemGpuimageFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemGpuimageFilterBinding)inflateInternal(inflater, R.layout.item_gpuimage_filter, root, attachToRoot, component);
  }

  /**
   * Null root and no attaching: the item view's layout parameters come only from the layout
   * itself.
   */
  @Deprecated
  @NonNull
  public static ItemGpuimageFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ItemGpuimageFilterBinding)inflateInternal(inflater, R.layout.item_gpuimage_filter, null, false, component);
  }
}
