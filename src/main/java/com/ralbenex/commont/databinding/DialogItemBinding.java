/*
 * Holds typed references to the three views of the dialog_item layout, a divider View and two
 * AutoFitTextViews, and offers static factories that inflate that layout or bind an existing view
 * to it. Every factory funnels into ViewDataBinding's bind or inflateInternal with
 * R.layout.dialog_item and casts the result. Overloads without a component use
 * DataBindingUtil.getDefaultComponent(), and those that take one are deprecated.
 */
package com.ralbenex.commont.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.R;
import com.ralbenex.commont.widget.autofit.AutoFitTextView;

public abstract class DialogItemBinding extends ViewDataBinding {
  @NonNull
  public final View splitLine;

  @NonNull
  public final AutoFitTextView tvItemText;

  @NonNull
  public final AutoFitTextView tvRight;

  /**
   * Arguments arrive in field order: splitLine, tvItemText, tvRight. The two AutoFitTextViews
   * share a type, so swapping them would compile but exchange the two labels.
   */
  public DialogItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View splitLine, AutoFitTextView tvItemText, AutoFitTextView tvRight) {
    super(_bindingComponent, _root, _localFieldCount);
    this.splitLine = splitLine;
    this.tvItemText = tvItemText;
    this.tvRight = tvRight;
  }

  @Deprecated
  public static DialogItemBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view was bound with the dialog_item layout.
    return (DialogItemBinding)bind(component, view, R.layout.dialog_item);
  }

  public static DialogItemBinding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Detached inflation with no parent; the caller attaches the returned root.
    return (DialogItemBinding)inflateInternal(inflater, R.layout.dialog_item, null, false, component);
  }

  @Deprecated
  @NonNull
  public static DialogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot only takes effect when root is non-null.
    return (DialogItemBinding)inflateInternal(inflater, R.layout.dialog_item, root, attachToRoot, component);
  }

  @NonNull
  public static DialogItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
