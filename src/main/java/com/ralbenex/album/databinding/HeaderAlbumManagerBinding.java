/*
 * Declares the typed view fields for the header_album_manager layout and the static entry points
 * that create a binding for it. Each inflate or bind overload without a component argument fills
 * in DataBindingUtil.getDefaultComponent() and delegates to the matching overload that takes one.
 * That overload hands the layout resource to ViewDataBinding.inflateInternal or bind and casts the
 * result to this type. The concrete subclass supplies the view references through the constructor.
 */
package com.ralbenex.album.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.album.R;
import com.ralbenex.commont.widget.card.CardImageView;

public abstract class HeaderAlbumManagerBinding extends ViewDataBinding {
  @NonNull
  public final CardImageView addButton;

  @NonNull
  public final CardImageView addLeftButton;

  @NonNull
  public final CardImageView backButton;

  @NonNull
  public final TextView completeText;

  @NonNull
  public final CardImageView managerButton;

  @NonNull
  public final TextView titleText;

  /**
   * Stores the six view references as final fields and passes _localFieldCount up to
   * ViewDataBinding. The shown subclass passes 0 for the count.
   */
  public HeaderAlbumManagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardImageView addButton, CardImageView addLeftButton, CardImageView backButton,
      TextView completeText, CardImageView managerButton, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addButton = addButton;
    this.addLeftButton = addLeftButton;
    this.backButton = backButton;
    this.completeText = completeText;
    this.managerButton = managerButton;
    this.titleText = titleText;
  }

  @NonNull
  public static HeaderAlbumManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HeaderAlbumManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Passes no parent and no attach, so the returned binding's root is a detached view.
    return (HeaderAlbumManagerBinding)inflateInternal(inflater, R.layout.header_album_manager, null, false, bindingComponent);
  }

  @NonNull
  public static HeaderAlbumManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HeaderAlbumManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // The returned ViewDataBinding is cast to this type, so the layout resource must produce a
    // subclass of it or the cast throws ClassCastException.
    return (HeaderAlbumManagerBinding)inflateInternal(inflater, R.layout.header_album_manager, root, attachToRoot, bindingComponent);
  }

  public static HeaderAlbumManagerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HeaderAlbumManagerBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The layout id is passed along with the existing view so that the library can match the view
    // to this layout's binding.
    return (HeaderAlbumManagerBinding)bind(bindingComponent, view, R.layout.header_album_manager);
  }
}
