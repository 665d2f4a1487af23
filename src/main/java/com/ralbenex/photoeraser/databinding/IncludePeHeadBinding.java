/*
 * Gives typed access to the back, undo, redo, reset, compare and save icons of the include_pe_head
 * layout. Every static factory reduces to ViewDataBinding.bind or inflateInternal with
 * R.layout.include_pe_head, using the default component when none is passed, and casts the result.
 * The constructor stores the views found by the concrete subclass in final fields.
 */
package com.ralbenex.photoeraser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.ClickAnimImageView;
import com.ralbenex.commont.widget.card.CardImageView;
import com.ralbenex.photoeraser.R;

public abstract class IncludePeHeadBinding extends ViewDataBinding {
  @NonNull
  public final CardImageView backIcon;

  @NonNull
  public final ClickAnimImageView comparedIcon;

  @NonNull
  public final ClickAnimImageView redoIcon;

  @NonNull
  public final ClickAnimImageView resetIcon;

  @NonNull
  public final CardImageView saveIcon;

  @NonNull
  public final ClickAnimImageView undoIcon;

  /**
   * The parameters are ordered by field name, not by their place in the layout. The subclass must
   * pass each view to the matching parameter.
   */
  public IncludePeHeadBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardImageView backIcon, ClickAnimImageView comparedIcon, ClickAnimImageView redoIcon,
      ClickAnimImageView resetIcon, CardImageView saveIcon, ClickAnimImageView undoIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backIcon = backIcon;
    this.comparedIcon = comparedIcon;
    this.redoIcon = redoIcon;
    this.resetIcon = resetIcon;
    this.saveIcon = saveIcon;
    this.undoIcon = undoIcon;
  }

  /**
   * Wraps an existing view inflated from include_pe_head, using the default binding component.
   */
  public static IncludePeHeadBinding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static IncludePeHeadBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    return (IncludePeHeadBinding)bind(component, view, R.layout.include_pe_head);
  }

  /**
   * One-argument form: no parent and no attaching, so it is the same as passing null and false.
   */
  @NonNull
  public static IncludePeHeadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * root, when given, supplies layout parameters. attachToRoot decides whether the inflated view
   * is also added to it.
   */
  @NonNull
  public static IncludePeHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static IncludePeHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (IncludePeHeadBinding)inflateInternal(inflater, R.layout.include_pe_head, root, attachToRoot, component);
  }

  /**
   * The view comes back unattached. The caller places binding's root view in the hierarchy.
   */
  @Deprecated
  @NonNull
  public static IncludePeHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (IncludePeHeadBinding)inflateInternal(inflater, R.layout.include_pe_head, null, false, component);
  }
}
