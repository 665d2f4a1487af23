/*
 * Declares the typed view holder for the footer_photo_album_edit_disabled layout, exposing its
 * lock, rename and sort SuperTextViews. The static inflate and bind methods delegate to
 * ViewDataBinding, which builds the concrete binding registered for that layout id. Overloads that
 * take no component fill in DataBindingUtil.getDefaultComponent() and forward to the matching
 * overload, so every path ends in the same layout id.
 */
package com.ralbenex.album.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.album.R;
import com.ralbenex.commont.widget.SuperTextView;

public abstract class FooterPhotoAlbumEditDisabledBinding extends ViewDataBinding {
  @NonNull
  public final SuperTextView lockView;

  @NonNull
  public final SuperTextView renameView;

  @NonNull
  public final SuperTextView sortView;

  /**
   * The concrete subclass passes views it already found in the inflated tree; _localFieldCount is
   * how many observable fields the base class tracks for this binding.
   */
  public FooterPhotoAlbumEditDisabledBinding(Object _bindingComponent, View _root,
      int _localFieldCount, SuperTextView lockView, SuperTextView renameView,
      SuperTextView sortView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.lockView = lockView;
    this.renameView = renameView;
    this.sortView = sortView;
  }

  @NonNull
  public static FooterPhotoAlbumEditDisabledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FooterPhotoAlbumEditDisabledBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FooterPhotoAlbumEditDisabledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout by id and returns the binding built for it, attaching to
    // root only when attachToRoot is true.
    return ViewDataBinding.<FooterPhotoAlbumEditDisabledBinding>inflateInternal(inflater, R.layout.footer_photo_album_edit_disabled, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FooterPhotoAlbumEditDisabledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attach, so the caller must add getRoot() to a view hierarchy
    // itself.
    return ViewDataBinding.<FooterPhotoAlbumEditDisabledBinding>inflateInternal(inflater, R.layout.footer_photo_album_edit_disabled, null, false, component);
  }

  public static FooterPhotoAlbumEditDisabledBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FooterPhotoAlbumEditDisabledBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells the base class which binding type to build for view, and the result is
    // cast to this type.
    return (FooterPhotoAlbumEditDisabledBinding)bind(component, view, R.layout.footer_photo_album_edit_disabled);
  }
}
