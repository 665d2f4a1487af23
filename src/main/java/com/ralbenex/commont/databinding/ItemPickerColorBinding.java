/*
 * Abstract binding for the color picker item layout, keeping the ColorListView found there as
 * colorList; the subclass supplies that view, and the rest goes to ViewDataBinding.
 */
package com.ralbenex.commont.databinding;

import android.view.View;

import androidx.annotation.NonNull;

import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.R;
import com.ralbenex.commont.widget.colorpicker.widget.ColorListView;

/**
 * Binding for R.layout.item_picker_color.
 */
public abstract class ItemPickerColorBinding extends ViewDataBinding {
  @NonNull
  public final ColorListView colorList;

  public ItemPickerColorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ColorListView colorList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.colorList = colorList;
  }
}
