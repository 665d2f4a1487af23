/*
 * Gives typed access to the six icon views of the include_pe_controller_head layout. Each bind or
 * inflate overload fills in the default binding component when none is passed, then calls
 * ViewDataBinding.bind or inflateInternal with this layout's id and casts the result to this type.
 * A subclass finds the views and hands them to the constructor, which keeps them in final fields
 * for the life of the binding.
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

public abstract class IncludePeControllerHeadBinding extends ViewDataBinding {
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
   * The views come in already found in the inflated tree, and each is stored exactly as passed.
   * _localFieldCount tells the superclass how many observed fields to track.
   */
  public IncludePeControllerHeadBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardImageView cancelIcon, ClickAnimImageView comparedIcon, ClickAnimImageView redoIcon,
      ClickAnimImageView undoIcon, ClickAnimImageView questionMarkIcon,
      CardImageView submitIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelIcon = cancelIcon;
    this.comparedIcon = comparedIcon;
    this.redoIcon = redoIcon;
    this.undoIcon = undoIcon;
    this.questionMarkIcon = questionMarkIcon;
    this.submitIcon = submitIcon;
  }

  /**
   * Use this for a view already inflated from this layout; it goes through bindWithComponent with
   * the default component.
   */
  public static IncludePeControllerHeadBinding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static IncludePeControllerHeadBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    return (IncludePeControllerHeadBinding)bind(component, view, R.layout.include_pe_controller_head);
  }

  /**
   * Inflates with no parent and without attaching, by way of the two-argument overload below.
   */
  @NonNull
  public static IncludePeControllerHeadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot true the inflated layout is added to root. When root is given but not
   * attached to, it still supplies the layout parameters.
   */
  @NonNull
  public static IncludePeControllerHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static IncludePeControllerHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (IncludePeControllerHeadBinding)inflateInternal(inflater, R.layout.include_pe_controller_head, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static IncludePeControllerHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attach false, the caller must add the returned binding's root view to a
    // parent itself.
    return (IncludePeControllerHeadBinding)inflateInternal(inflater, R.layout.include_pe_controller_head, null, false, component);
  }
}
