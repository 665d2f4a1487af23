/*
 * Data-binding base for the layout_sort_pop_window layout, exposing a divider view and two
 * TextViews for sorting by modified time and by shooting time. The overloads without a component
 * argument fill in DataBindingUtil's default component and forward to the deprecated overloads
 * that take one, which call ViewDataBinding.inflateInternal or bind with this layout's id. A
 * concrete subclass supplies the already-located views through the constructor.
 */
package com.ralbenex.album.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.album.R;

public abstract class LayoutSortPopWindowBinding extends ViewDataBinding {
  @NonNull
  public final View line;

  @NonNull
  public final TextView sortByModifiedTime;

  @NonNull
  public final TextView sortByShootingTime;

  public LayoutSortPopWindowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View line, TextView sortByModifiedTime, TextView sortByShootingTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.line = line;
    this.sortByModifiedTime = sortByModifiedTime;
    this.sortByShootingTime = sortByShootingTime;
  }

  @NonNull
  @Deprecated
  public static LayoutSortPopWindowBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so the root gets no layout params from a container and is not attached.
    return ViewDataBinding.<LayoutSortPopWindowBinding>inflateInternal(inflater, R.layout.layout_sort_pop_window, null, false, (Object) component);
  }

  @Deprecated
  public static LayoutSortPopWindowBinding bindWith(@NonNull View view, @Nullable Object component) {
    // Resolves to ViewDataBinding's static three-argument bind with this layout id, not to the
    // one-argument bind below, and the result is cast to this type.
    return (LayoutSortPopWindowBinding)bind(component, view, R.layout.layout_sort_pop_window);
  }

  @NonNull
  public static LayoutSortPopWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static LayoutSortPopWindowBinding bind(@NonNull View view) {
    return bindWith(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutSortPopWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same path as the component overload below, only with the default component filled in.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSortPopWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutSortPopWindowBinding>inflateInternal(inflater, R.layout.layout_sort_pop_window, root, attachToRoot, (Object) component);
  }
}
