/*
 * Wraps ctl_bb_one_key, which is reached through one TextSliderCompat field, with static inflate
 * and bind entry points. Overloads that lack a component supply
 * DataBindingUtil.getDefaultComponent() and delegate to the deprecated variants. Those hand this
 * layout id to ViewDataBinding's inflateInternal or bind and cast what comes back.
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
import com.ralbenex.commont.widget.slider.TextSliderCompat;

public abstract class CtlBbOneKeyBinding extends ViewDataBinding {
  @NonNull
  public final TextSliderCompat slider;

  /**
   * Called only by the subclass, which supplies the slider it found in the inflated tree; the
   * field never changes afterwards.
   */
  public CtlBbOneKeyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextSliderCompat slider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.slider = slider;
  }

  @Deprecated
  public static CtlBbOneKeyBinding bind(@NonNull View view, @Nullable Object component) {
    // Works only on a view that is the root of ctl_bb_one_key, since the lookup is keyed by that
    // layout id.
    return (CtlBbOneKeyBinding)bind(component, view, R.layout.ctl_bb_one_key);
  }

  public static CtlBbOneKeyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CtlBbOneKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (CtlBbOneKeyBinding)inflateInternal(inflater, R.layout.ctl_bb_one_key, null, false, component);
  }

  @Deprecated
  @NonNull
  public static CtlBbOneKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (CtlBbOneKeyBinding)inflateInternal(inflater, R.layout.ctl_bb_one_key, root, attachToRoot, component);
  }

  @NonNull
  public static CtlBbOneKeyBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached root that the caller must add to a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CtlBbOneKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
