/*
 * Declares the typed view holder for the footer_photo_album_edit_enabled layout. It exposes the
 * add, delete and export SuperTextViews plus an ImageView held as exportToVipTagView. Inflate and
 * bind calls go through ViewDataBinding by layout id, which returns the concrete binding for that
 * layout. Overloads that take no component supply DataBindingUtil.getDefaultComponent() and
 * forward, so every entry point ends in the same layout id.
 */
package com.ralbenex.album.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.album.R;
import com.ralbenex.commont.widget.SuperTextView;

public abstract class FooterPhotoAlbumEditEnabledBinding extends ViewDataBinding {
  @NonNull
  public final SuperTextView addToView;

  @NonNull
  public final SuperTextView deleteView;

  @NonNull
  public final SuperTextView exportToView;

  @NonNull
  public final ImageView exportToVipTagView;

  /**
   * The concrete subclass passes the views found in the inflated tree in this parameter order,
   * which is not the order of their slots in the bindings array.
   */
  public FooterPhotoAlbumEditEnabledBinding(Object _bindingComponent, View _root,
      int _localFieldCount, SuperTextView addToView, SuperTextView deleteView,
      SuperTextView exportToView, ImageView exportToVipTagView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addToView = addToView;
    this.deleteView = deleteView;
    this.exportToView = exportToView;
    this.exportToVipTagView = exportToVipTagView;
  }

  @NonNull
  public static FooterPhotoAlbumEditEnabledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component and forwards to the four-argument overload, so both paths
    // inflate the same layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FooterPhotoAlbumEditEnabledBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FooterPhotoAlbumEditEnabledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout by id and returns the binding built for it, attaching to
    // root only when attachToRoot is true.
    return ViewDataBinding.<FooterPhotoAlbumEditEnabledBinding>inflateInternal(inflater, R.layout.footer_photo_album_edit_enabled, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FooterPhotoAlbumEditEnabledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the caller must add getRoot() to a hierarchy itself.
    return ViewDataBinding.<FooterPhotoAlbumEditEnabledBinding>inflateInternal(inflater, R.layout.footer_photo_album_edit_enabled, null, false, component);
  }

  public static FooterPhotoAlbumEditEnabledBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FooterPhotoAlbumEditEnabledBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id selects which binding type the base class builds for view, and the result is
    // cast to this type.
    return (FooterPhotoAlbumEditEnabledBinding)bind(component, view, R.layout.footer_photo_album_edit_enabled);
  }
}
