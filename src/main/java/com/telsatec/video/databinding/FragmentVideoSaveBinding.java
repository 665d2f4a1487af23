/*
 * Gives typed access to the views of fragment_video_save. These are a back button, a title, a
 * rounded image, format and size labels each paired with an AutoFitTextView, and save and more
 * entries each made of an icon and a label. The class holds no variables and only stores views.
 * The static bind and inflate overloads supply the default binding component when none is passed,
 * then cast the base-class result for R.layout.fragment_video_save.
 */
package com.telsatec.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.RoundImageView;
import com.ralbenex.commont.widget.SuperTextView;
import com.ralbenex.commont.widget.autofit.AutoFitTextView;
import com.telsatec.video.R;

public abstract class FragmentVideoSaveBinding extends ViewDataBinding {
  @NonNull
  public final SuperTextView backButton;

  @NonNull
  public final AppCompatImageView ivMore;

  @NonNull
  public final AppCompatImageView ivSave;

  @NonNull
  public final RoundImageView saveImage;

  @NonNull
  public final AutoFitTextView aftFormat;

  @NonNull
  public final AutoFitTextView aftSize;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvFormat;

  @NonNull
  public final TextView tvMore;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView tvSize;

  /**
   * The parameters come in name order, not field order, so the subclass must pass the views in
   * exactly this sequence.
   */
  public FragmentVideoSaveBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AutoFitTextView aftFormat, AutoFitTextView aftSize, SuperTextView backButton,
      AppCompatImageView ivMore, AppCompatImageView ivSave, RoundImageView saveImage, TextView title,
      TextView tvFormat, TextView tvMore, TextView tvSave, TextView tvSize) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aftFormat = aftFormat;
    this.aftSize = aftSize;
    this.backButton = backButton;
    this.ivMore = ivMore;
    this.ivSave = ivSave;
    this.saveImage = saveImage;
    this.title = title;
    this.tvFormat = tvFormat;
    this.tvMore = tvMore;
    this.tvSave = tvSave;
    this.tvSize = tvSize;
  }

  /**
   * Resolves the default component and delegates to the two-argument bind.
   */
  public static FragmentVideoSaveBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentVideoSaveBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from fragment_video_save.
    return (FragmentVideoSaveBinding)bind(component, view, R.layout.fragment_video_save);
  }

  @NonNull
  public static FragmentVideoSaveBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component, inflating with no parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentVideoSaveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentVideoSaveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // This inflates with no parent and without attaching, so placing the returned root is up to
    // the caller.
    return (FragmentVideoSaveBinding)inflateInternal(inflater, R.layout.fragment_video_save, null, false, component);
  }

  @Deprecated
  @NonNull
  public static FragmentVideoSaveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When root is non-null and attachToRoot is true, the inflated view is added to root during
    // inflation.
    return (FragmentVideoSaveBinding)inflateInternal(inflater, R.layout.fragment_video_save, root, attachToRoot, component);
  }
}
