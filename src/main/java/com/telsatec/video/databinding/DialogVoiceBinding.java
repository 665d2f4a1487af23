/*
 * Gives typed access to the two views of the dialog_voice layout, an ImageView and an
 * AutoFitTextView, and offers static factories that either inflate that layout or attach to a view
 * that is already inflated. Each factory without a component argument fetches the default binding
 * component and forwards to the overload that takes one. That overload hands the layout id to the
 * base class and casts the result.
 */
package com.telsatec.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.autofit.AutoFitTextView;
import com.telsatec.video.R;

public abstract class DialogVoiceBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivVoice;

  @NonNull
  public final AutoFitTextView tvTips;

  /**
   * The subclass looks both views up in the inflated hierarchy and passes them in, and this
   * constructor only stores them. _localFieldCount goes to the base class unchanged.
   */
  public DialogVoiceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivVoice, AutoFitTextView tvTips) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivVoice = ivVoice;
    this.tvTips = tvTips;
  }

  public static DialogVoiceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogVoiceBinding bind(@NonNull View view, @Nullable Object component) {
    // Passing the dialog_voice layout id lets the base class pick the matching binding. The cast
    // holds only when the view was inflated from that layout.
    return (DialogVoiceBinding)bind(component, view, R.layout.dialog_voice);
  }

  @NonNull
  public static DialogVoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogVoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogVoiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // This inflates with no parent and without attaching, so the caller must add the returned root
    // view to a hierarchy.
    return (DialogVoiceBinding)inflateInternal(inflater, R.layout.dialog_voice, null, false, component);
  }

  @Deprecated
  @NonNull
  public static DialogVoiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // When root is non-null and attachToRoot is true, the inflated view is added to root during
    // inflation.
    return (DialogVoiceBinding)inflateInternal(inflater, R.layout.dialog_voice, root, attachToRoot, component);
  }
}
