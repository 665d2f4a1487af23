/*
 * Abstract binding for the bubble layout, holding its badge TextView and close ImageView as handed
 * in by the subclass.
 */
package com.ralbenex.commont.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.R;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Binding for R.layout.layout_bubble.
 */
public abstract class LayoutBubbleBinding extends ViewDataBinding {
  @NonNull
  public final TextView badgeTag;

  @NonNull
  public final ImageView close;

  public LayoutBubbleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView badgeTag,
      ImageView close) {
    super(_bindingComponent, _root, _localFieldCount);
    this.badgeTag = badgeTag;
    this.close = close;
  }

  @NonNull
  public static LayoutBubbleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and attachToParent false, so the caller has to add the root to a
    // hierarchy; the default binding component is used.
    return ViewDataBinding.<LayoutBubbleBinding>inflateInternal(inflater, R.layout.layout_bubble, null, false, DataBindingUtil.getDefaultComponent());
  }
}
