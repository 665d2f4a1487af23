/*
 * Exposes the views of the clone tool's controls layout. These are three sliders for size,
 * hardness and opacity; the mirror views mirrorNone, mirrorHorizontal, mirrorVertical and
 * mirrorDiagonal with their layout; four buttons for position, pen, erase and mirror; a barrier;
 * and a background view. inflate builds the layout and bind wraps a view already inflated from it.
 * Overloads lacking a component use DataBindingUtil's default one.
 */
package com.ralbenex.photoeraser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.SuperTextView;
import com.ralbenex.commont.widget.slider.TextSliderCompat;
import com.ralbenex.photoeraser.R;

public abstract class CtlPhotoEraserCloneBinding extends ViewDataBinding {
  /**
   * A Barrier follows the outermost edge of the views it references in the layout and draws
   * nothing itself.
   */
  @NonNull
  public final Barrier barrier;

  /**
   * Declared as a plain View, so callers can use only View methods on it.
   */
  @NonNull
  public final View bgView;

  @NonNull
  public final SuperTextView mirrorDiagonal;

  @NonNull
  public final SuperTextView mirrorHorizontal;

  @NonNull
  public final ConstraintLayout mirrorLayout;

  @NonNull
  public final SuperTextView mirrorNone;

  @NonNull
  public final SuperTextView mirrorVertical;

  @NonNull
  public final ConstraintLayout seekBarLayout;

  @NonNull
  public final SuperTextView stvErase;

  @NonNull
  public final SuperTextView stvMirror;

  @NonNull
  public final SuperTextView stvPen;

  @NonNull
  public final SuperTextView stvPosition;

  @NonNull
  public final TextSliderCompat tscHardness;

  @NonNull
  public final TextSliderCompat tscOpacity;

  @NonNull
  public final TextSliderCompat tscSize;

  /**
   * Parameters arrive in alphabetical order of the field names, not in layout order, so each must
   * be matched to its slot by name; CtlPhotoEraserCloneBindingImpl passes bindings[10] first, as
   * barrier.
   */
  public CtlPhotoEraserCloneBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier barrier, View bgView, SuperTextView mirrorDiagonal, SuperTextView mirrorHorizontal,
      ConstraintLayout mirrorLayout, SuperTextView mirrorNone, SuperTextView mirrorVertical,
      ConstraintLayout seekBarLayout, SuperTextView stvErase, SuperTextView stvMirror,
      SuperTextView stvPen, SuperTextView stvPosition, TextSliderCompat tscHardness,
      TextSliderCompat tscOpacity, TextSliderCompat tscSize) {
    // _localFieldCount is the number of observable fields the binding watches; the concrete class
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.barrier = barrier;
    this.bgView = bgView;
    this.mirrorDiagonal = mirrorDiagonal;
    this.mirrorHorizontal = mirrorHorizontal;
    this.mirrorLayout = mirrorLayout;
    this.mirrorNone = mirrorNone;
    this.mirrorVertical = mirrorVertical;
    this.seekBarLayout = seekBarLayout;
    this.stvErase = stvErase;
    this.stvMirror = stvMirror;
    this.stvPen = stvPen;
    this.stvPosition = stvPosition;
    this.tscHardness = tscHardness;
    this.tscOpacity = tscOpacity;
    this.tscSize = tscSize;
  }

  @NonNull
  public static CtlPhotoEraserCloneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CtlPhotoEraserCloneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the caller adds the view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CtlPhotoEraserCloneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CtlPhotoEraserCloneBinding>inflateInternal(inflater, R.layout.ctl_photo_eraser_clone, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static CtlPhotoEraserCloneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attaching, so the result is a detached root view.
    return ViewDataBinding.<CtlPhotoEraserCloneBinding>inflateInternal(inflater, R.layout.ctl_photo_eraser_clone, null, false, component);
  }

  public static CtlPhotoEraserCloneBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CtlPhotoEraserCloneBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from ctl_photo_eraser_clone.
    return (CtlPhotoEraserCloneBinding)bind(component, view, R.layout.ctl_photo_eraser_clone);
  }
}
