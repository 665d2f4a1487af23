/*
 * Declares the binding for the include_head layout: six image views as final fields plus a
 * bindable BodyBeautifyFragment that the subclass turns into click and touch handlers. Callers get
 * an instance from the inflate or bind factories and then call setFragment; until then mFragment
 * is null and getFragment returns null. Factories without a component argument use
 * DataBindingUtil.getDefaultComponent() and forward to the overload that takes one.
 */
package com.ralbenex.body.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.body.R;
import com.ralbenex.bodybeautify.BodyBeautifyFragment;
import com.ralbenex.commont.widget.ClickAnimImageView;
import com.ralbenex.commont.widget.card.CardImageView;

public abstract class IncludeHeadBinding extends ViewDataBinding {

  @NonNull
  public final CardImageView cardBottomImage;

  @NonNull
  public final CardImageView cardImage;

  @NonNull
  public final ClickAnimImageView closeImage;

  @NonNull
  public final ClickAnimImageView confirmImage;

  @NonNull
  public final ClickAnimImageView pageImage;

  /**
   * Written by the subclass's setFragment and read by its executeBindings; not final because it
   * can be replaced or set back to null.
   */
  @Bindable
  public BodyBeautifyFragment mFragment;

  @NonNull
  public final ClickAnimImageView touchImage;

  /**
   * The parameter order differs from the field declaration order, so subclasses must pass the
   * views in exactly this order.
   */
  public IncludeHeadBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardImageView cardImage, ClickAnimImageView touchImage, ClickAnimImageView closeImage,
      ClickAnimImageView confirmImage, CardImageView cardBottomImage,
      ClickAnimImageView pageImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardImage = cardImage;
    this.touchImage = touchImage;
    this.closeImage = closeImage;
    this.confirmImage = confirmImage;
    this.cardBottomImage = cardBottomImage;
    this.pageImage = pageImage;
  }

  /**
   * Implementations must store the value in mFragment, since getFragment reads only that field.
   */
  public abstract void setFragment(@Nullable BodyBeautifyFragment fragment);

  @Nullable
  public BodyBeautifyFragment getFragment() {
    return mFragment;
  }

  @NonNull
  public static IncludeHeadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static IncludeHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToParent false the root comes back detached.
    return ViewDataBinding.<IncludeHeadBinding>inflateInternal(inflater, R.layout.include_head, null, false, component);
  }

  @NonNull
  public static IncludeHeadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToParent) {
    return inflate(inflater, root, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static IncludeHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<IncludeHeadBinding>inflateInternal(inflater, R.layout.include_head, root, attachToParent, component);
  }

  public static IncludeHeadBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static IncludeHeadBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from include_head.
    return (IncludeHeadBinding)bind(component, view, R.layout.include_head);
  }
}
