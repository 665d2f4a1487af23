/*
 * Typed holder for the six views of the fragment_photo_result layout, each assigned once in the
 * constructor by a concrete subclass. The static inflate methods create the binding by inflating
 * the layout, and bind wraps an already inflated tree. Overloads without a component use
 * DataBindingUtil's default component.
 */
package com.ralbenex.beautycamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.beautycamera.R;
import com.ralbenex.commont.render.view.ProxyView;
import com.ralbenex.commont.widget.SuperTextView;
import com.ralbenex.commont.widget.card.CardImageView;

/**
 * PHOTO RESULT
 */
public abstract class FragmentPhotoResultBinding extends ViewDataBinding {
  @NonNull
  public final ImageView download;

  @NonNull
  public final CardImageView ivBack;

  @NonNull
  public final CardImageView ivCompared;

  @NonNull
  public final ProxyView previewView;

  @NonNull
  public final SuperTextView stvBack;

  @NonNull
  public final SuperTextView stvSetting;

  /**
   * The implementation passes its slots in exactly this parameter order, so adding or reordering a
   * view means changing both classes together.
   */
  public FragmentPhotoResultBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView download, CardImageView ivBack, CardImageView ivCompared, ProxyView previewView,
      SuperTextView stvBack, SuperTextView stvSetting) {
    super(_bindingComponent, _root, _localFieldCount);
    this.download = download;
    this.ivBack = ivBack;
    this.ivCompared = ivCompared;
    this.previewView = previewView;
    this.stvBack = stvBack;
    this.stvSetting = stvSetting;
  }
  @Deprecated
  @NonNull
  public static FragmentPhotoResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_photo_result into root and attaches it only when attachToRoot is true.
    return ViewDataBinding.<FragmentPhotoResultBinding>inflateInternal(inflater, R.layout.fragment_photo_result, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPhotoResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentPhotoResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the component overload with no parent and attachToRoot false, so the returned
    // root is not yet in any hierarchy.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPhotoResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentPhotoResultBinding>inflateInternal(inflater, R.layout.fragment_photo_result, null, false, component);
  }

  /**
   * bind(view, DataBindingUtil.getDefaultComponent())
   */
  public static FragmentPhotoResultBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPhotoResultBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on view being the root of a fragment_photo_result layout.
    return (FragmentPhotoResultBinding)bind(component, view, R.layout.fragment_photo_result);
  }
}
