/*
 * Declares the typed view holder for the fragment_album_manager layout: a RecyclerView of albums
 * and the nested binding of the included header layout. Callers get it through the static inflate
 * or bind methods. These forward to ViewDataBinding with this layout id, and they add the default
 * component when the caller gives none.
 */
package com.ralbenex.album.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.album.R;

public abstract class FragmentAlbumManagerBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView albumsList;

  /**
   * The included header keeps its own binding object, and its views are reached through it rather
   * than through fields here.
   */
  @NonNull
  public final HeaderAlbumManagerBinding headerBinding;

  /**
   * The concrete subclass supplies the list and the header binding it found while mapping the
   * inflated tree.
   */
  public FragmentAlbumManagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView albumsList, HeaderAlbumManagerBinding headerBinding) {
    super(_bindingComponent, _root, _localFieldCount);
    this.albumsList = albumsList;
    this.headerBinding = headerBinding;
  }

  @NonNull
  public static FragmentAlbumManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentAlbumManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentAlbumManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates by layout id and returns the matching binding, attaching to root
    // only when attachToRoot is true.
    return ViewDataBinding.<FragmentAlbumManagerBinding>inflateInternal(inflater, R.layout.fragment_album_manager, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentAlbumManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller must add getRoot() to a hierarchy itself.
    return ViewDataBinding.<FragmentAlbumManagerBinding>inflateInternal(inflater, R.layout.fragment_album_manager, null, false, component);
  }

  public static FragmentAlbumManagerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAlbumManagerBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding type built for view, and the result is cast to this type.
    return (FragmentAlbumManagerBinding) bind(component, view, R.layout.fragment_album_manager);
  }
}
