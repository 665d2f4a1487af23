/*
 * Abstract binding for the old-photo-recover header layout, which holds back and save
 * CardImageViews and a title TextView. The fragment binding uses it as its included head field,
 * and it can also be inflated or bound on its own. Every inflate overload ends in inflateInternal
 * with this header's resource id. bind resolves through the mapper, which requires the tag
 * "layout/include_old_photo_recover_head_0".
 */
package com.ralbenex.photorecover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.card.CardImageView;

public abstract class IncludeOldPhotoRecoverHeadBinding extends ViewDataBinding {
  /**
   * Back control of the header; like the other fields it is final and set only in the constructor.
   */
  @NonNull
  public final CardImageView ivBackOldPhotos;

  @NonNull
  public final CardImageView ivSaveOldPhotos;

  @NonNull
  public final TextView title;

  /**
   * The Impl passes 0 local fields because the header observes nothing.
   */
  public IncludeOldPhotoRecoverHeadBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CardImageView ivBackOldPhotos, CardImageView ivSaveOldPhotos,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBackOldPhotos = ivBackOldPhotos;
    this.ivSaveOldPhotos = ivSaveOldPhotos;
    this.title = title;
  }

  @NonNull
  public static IncludeOldPhotoRecoverHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, then delegates to the four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static IncludeOldPhotoRecoverHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The same path the fragment's include takes, but it can be called directly with a parent of
    // the caller's choosing.
    return ViewDataBinding.<IncludeOldPhotoRecoverHeadBinding>inflateInternal(inflater, com.ralbenex.photorecover.R.layout.include_old_photo_recover_head, root, attachToRoot, component);
  }

  @NonNull
  public static IncludeOldPhotoRecoverHeadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static IncludeOldPhotoRecoverHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so layout params from a container are not applied.
    return ViewDataBinding.<IncludeOldPhotoRecoverHeadBinding>inflateInternal(inflater, com.ralbenex.photorecover.R.layout.include_old_photo_recover_head, null, false, component);
  }

  public static IncludeOldPhotoRecoverHeadBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static IncludeOldPhotoRecoverHeadBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds when the mapper returns IncludeOldPhotoRecoverHeadBindingImpl; a mismatched
    // tag gives null instead.
    return (IncludeOldPhotoRecoverHeadBinding)bind(component, view, com.ralbenex.photorecover.R.layout.include_old_photo_recover_head);
  }
}
