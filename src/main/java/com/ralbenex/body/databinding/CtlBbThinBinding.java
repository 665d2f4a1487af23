/*
 * Typed access to the ctl_bb_thin layout. The constructor stores eight view references: a
 * NodeProgressView, two ImageViews, four SuperTextViews and a TextView. The static factories
 * either inflate R.layout.ctl_bb_thin or wrap a root that already exists. The overloads without a
 * component fall through to the deprecated component-taking ones with DataBindingUtil's default,
 * and those delegate to ViewDataBinding, which creates the concrete subclass.
 */
package com.ralbenex.body.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.body.R;
import com.ralbenex.body.widget.NodeProgressView;
import com.ralbenex.commont.widget.SuperTextView;

/**
 * Abstract base that only exposes views. Rebinding is implemented by the concrete subclass that
 * ViewDataBinding creates.
 */
public abstract class CtlBbThinBinding extends ViewDataBinding {

  @NonNull
  public final NodeProgressView gradientNodeProgress;

  @NonNull
  public final ImageView quickVipToggle;

  @NonNull
  public final SuperTextView stvClassic;

  @NonNull
  public final SuperTextView stvQuick;

  @NonNull
  public final SuperTextView stvRestore;

  @NonNull
  public final SuperTextView stvTwist;

  @NonNull
  public final TextView tvSize;

  @NonNull
  public final ImageView twistVipToggle;

  public CtlBbThinBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NodeProgressView gradientNodeProgress, ImageView quickVipToggle, SuperTextView stvClassic,
      SuperTextView stvQuick, SuperTextView stvRestore, SuperTextView stvTwist, TextView tvSize,
      ImageView twistVipToggle) {
    // The superclass constructor must run before the views are stored. The concrete subclass
    // passes 0 observable fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.gradientNodeProgress = gradientNodeProgress;
    this.quickVipToggle = quickVipToggle;
    this.stvClassic = stvClassic;
    this.stvQuick = stvQuick;
    this.stvRestore = stvRestore;
    this.stvTwist = stvTwist;
    // tvSize is a plain TextView, unlike the four SuperTextView fields.
    this.tvSize = tvSize;
    this.twistVipToggle = twistVipToggle;
  }

  @NonNull
  public static CtlBbThinBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the layout is inflated standalone, and the caller attaches it later.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CtlBbThinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with the default component so both inflate paths end in inflateInternal.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CtlBbThinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.ctl_bb_thin into root, adding the result to root only when attachToRoot is
    // true, and returns the matching binding.
    return ViewDataBinding.<CtlBbThinBinding>inflateInternal(inflater, R.layout.ctl_bb_thin, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static CtlBbThinBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Parent null and attach false: the root has no parent layout params.
    return ViewDataBinding.<CtlBbThinBinding>inflateInternal(inflater, R.layout.ctl_bb_thin, null, false, component);
  }

  public static CtlBbThinBinding bind(@NonNull View view) {
    // Used when the layout was inflated elsewhere, for example by an include or an adapter.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CtlBbThinBinding bind(@NonNull View view, @Nullable Object component) {
    // The binding is resolved on view for R.layout.ctl_bb_thin and cast to this class.
    return (CtlBbThinBinding)bind(component, view, R.layout.ctl_bb_thin);
  }
}
