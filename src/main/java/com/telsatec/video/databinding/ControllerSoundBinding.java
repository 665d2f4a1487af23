/*
 * Binds the controller_sound layout, whose three SuperTextView fields are two buttons and a
 * recording view, to a SoundController kept in mHandler. A caller inflates or binds through the
 * static overloads, which all target R.layout.controller_sound. The caller then supplies the
 * controller through setHandler, and ControllerSoundBindingImpl turns it into click listeners on
 * the buttons. getHandler only reads the field back, returning null until a handler is set.
 */
package com.telsatec.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.SuperTextView;
import com.telsatec.video.R;

import unnamed.SoundController;

public abstract class ControllerSoundBinding extends ViewDataBinding {

  @NonNull
  public final SuperTextView firstButton;

  @NonNull
  public final SuperTextView secondButton;

  @NonNull
  public final SuperTextView recordingView;

  @Bindable
  public SoundController mHandler;

  /**
   * The buttons and the recording view arrive already resolved from the layout; this class does
   * not look them up itself.
   */
  public ControllerSoundBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SuperTextView firstButton, SuperTextView secondButton, SuperTextView recordingView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.recordingView = recordingView;
  }

  @NonNull
  public static ControllerSoundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ControllerSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ControllerSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ControllerSoundBinding>inflateInternal(inflater, R.layout.controller_sound, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ControllerSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ControllerSoundBinding>inflateInternal(inflater, R.layout.controller_sound, null, false, component);
  }

  public static ControllerSoundBinding bind(@NonNull View view) {
    // Wraps an existing view inflated from controller_sound instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ControllerSoundBinding bind(@NonNull View view, @Nullable Object component) {
    return (ControllerSoundBinding)bind(component, view, R.layout.controller_sound);
  }

  /**
   * Get the handler object.
   */
  @Nullable
  public SoundController getHandler() {
    return mHandler;
  }

  /**
   * The implementation stores the handler and schedules a rebind, so the button listeners follow
   * the new value.
   */
  public abstract void setHandler(@Nullable SoundController handler);
}
