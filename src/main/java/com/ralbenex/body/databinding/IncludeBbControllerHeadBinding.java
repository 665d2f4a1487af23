/*
 * Exposes the six icon views of the include_bb_controller_head layout as final fields, passed in
 * once by a subclass constructor. Every static inflate and bind method ends in ViewDataBinding's
 * inflateInternal or bind with the include_bb_controller_head layout id. The short forms supply
 * DataBindingUtil's default component. The type holds no bound variable, so its only job is view
 * access.
 */
package com.ralbenex.body.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.body.R;
import com.ralbenex.commont.widget.ClickAnimImageView;
import com.ralbenex.commont.widget.card.CardImageView;

public abstract class IncludeBbControllerHeadBinding extends ViewDataBinding {
  @NonNull
  public final CardImageView cancelIcon;

  @NonNull
  public final ClickAnimImageView comparedIcon;

  @NonNull
  public final ClickAnimImageView redoIcon;

  @NonNull
  public final ClickAnimImageView undoIcon;

  @NonNull
  public final ClickAnimImageView questionMarkIcon;

  @NonNull
  public final CardImageView submitIcon;

  /**
   * The icons use two view types: cancel and submit are CardImageView, and the other four are
   * ClickAnimImageView.
   */
  public IncludeBbControllerHeadBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardImageView cancelIcon, ClickAnimImageView comparedIcon, ClickAnimImageView redoIcon,
      ClickAnimImageView undoIcon, ClickAnimImageView questionMarkIcon, CardImageView submitIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelIcon = cancelIcon;
    this.comparedIcon = comparedIcon;
    this.redoIcon = redoIcon;
    this.undoIcon = undoIcon;
    this.questionMarkIcon = questionMarkIcon;
    this.submitIcon = submitIcon;
  }

  @NonNull
  public static IncludeBbControllerHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Both short overloads forward to the deprecated forms below with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static IncludeBbControllerHeadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static IncludeBbControllerHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root, and otherwise it is returned
    // without a parent.
    return ViewDataBinding.<IncludeBbControllerHeadBinding>inflateInternal(inflater, R.layout.include_bb_controller_head, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static IncludeBbControllerHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null parent and attachToRoot false, so the root comes back detached.
    return ViewDataBinding.<IncludeBbControllerHeadBinding>inflateInternal(inflater, R.layout.include_bb_controller_head, null, false, component);
  }

  public static IncludeBbControllerHeadBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static IncludeBbControllerHeadBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from this layout, and no new views are created.
    return (IncludeBbControllerHeadBinding)bind(component, view, R.layout.include_bb_controller_head);
  }
}
