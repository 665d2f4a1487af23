/*
 * Declares the four typed view fields of the header_photo_album layout and the static ways to
 * create its binding. Overloads without a component argument fill in
 * DataBindingUtil.getDefaultComponent() and forward to the overloads that take one. Those pass
 * R.layout.header_photo_album to ViewDataBinding.inflateInternal or bind and cast the result to
 * this type. The fragment binding casts one of its included slots to this class.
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

public abstract class HeaderPhotoAlbumBinding extends ViewDataBinding {
  @NonNull
  public final CardImageView backButton;

  @NonNull
  public final TextView completeText;

  @NonNull
  public final TextView selectAllText;

  @NonNull
  public final TextView titleText;

  /**
   * Assigns fields in parameter order: back button, complete text, select-all text, title text.
   * The subclass maps its bindings slots onto this order.
   */
  public HeaderPhotoAlbumBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardImageView backButton, TextView completeText, TextView selectAllText, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.completeText = completeText;
    this.selectAllText = selectAllText;
    this.titleText = titleText;
  }

  @NonNull
  public static HeaderPhotoAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HeaderPhotoAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates detached, with no parent and no attach.
    return (HeaderPhotoAlbumBinding)inflateInternal(inflater, R.layout.header_photo_album, null, false, bindingComponent);
  }

  @NonNull
  public static HeaderPhotoAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HeaderPhotoAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // When attachToRoot is true, root receives the inflated view. The cast requires the layout to
    // produce a subclass of this type.
    return (HeaderPhotoAlbumBinding)inflateInternal(inflater, R.layout.header_photo_album, root, attachToRoot, bindingComponent);
  }

  public static HeaderPhotoAlbumBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HeaderPhotoAlbumBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // Binds a view that is already inflated by passing the layout id for the library to match.
    return (HeaderPhotoAlbumBinding)bind(bindingComponent, view, R.layout.header_photo_album);
  }
}
