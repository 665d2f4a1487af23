/*
 * Holds typed references to the five SuperTextView views of the
 * ctl_bb_facial_remodeling_bottom_view layout. It also offers static factories that either inflate
 * that layout or attach to a copy that is already inflated. Every factory ends in
 * ViewDataBinding's inflateInternal or bind with this layout id, and the concrete subclass fills
 * the final fields through the constructor. Overloads without a component argument forward to the
 * deprecated ones, passing DataBindingUtil.getDefaultComponent().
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
import com.ralbenex.commont.widget.SuperTextView;

public abstract class CtlBbFacialRemodelingBottomViewBinding extends ViewDataBinding {
  @NonNull
  public final SuperTextView eye;

  @NonNull
  public final SuperTextView face;

  @NonNull
  public final SuperTextView mouth;

  @NonNull
  public final SuperTextView nose;

  @NonNull
  public final SuperTextView skin;

  /**
   * Fields are final and assigned only here, so they keep pointing to the views found when the
   * binding was built. _localFieldCount goes to ViewDataBinding to size its tracking of observed
   * fields.
   */
  public CtlBbFacialRemodelingBottomViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, SuperTextView eye, SuperTextView face, SuperTextView mouth,
      SuperTextView nose, SuperTextView skin) {
    super(_bindingComponent, _root, _localFieldCount);
    this.eye = eye;
    this.face = face;
    this.mouth = mouth;
    this.nose = nose;
    this.skin = skin;
  }

  @Deprecated
  public static CtlBbFacialRemodelingBottomViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must be the root of an inflated copy of this layout, because the base bind resolves
    // it by this layout id; the result is then cast to this type.
    return (CtlBbFacialRemodelingBottomViewBinding)bind(component, view, R.layout.ctl_bb_facial_remodeling_bottom_view);
  }

  public static CtlBbFacialRemodelingBottomViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CtlBbFacialRemodelingBottomViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and attachToRoot false, so the caller must add the returned root
    // to a container itself.
    return (CtlBbFacialRemodelingBottomViewBinding)inflateInternal(inflater, R.layout.ctl_bb_facial_remodeling_bottom_view, null, false, component);
  }

  @Deprecated
  @NonNull
  public static CtlBbFacialRemodelingBottomViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (CtlBbFacialRemodelingBottomViewBinding)inflateInternal(inflater, R.layout.ctl_bb_facial_remodeling_bottom_view, root, attachToRoot, component);
  }

  @NonNull
  public static CtlBbFacialRemodelingBottomViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CtlBbFacialRemodelingBottomViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
