/*
 * Binds the item_photo_album layout: a ConstraintLayout root holding a CheckBox, a BoundsImageView
 * and a TextView with ids checkbox, image and time. The inflate overloads create the tree and hand
 * it to bind, which resolves each child in turn and builds a binding only when all three exist.
 */
package com.ralbenex.album.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralbenex.album.R;
import com.ralbenex.album.widget.BoundsImageView;

import unnamed.NullChecks;

public final class ItemPhotoAlbumBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final BoundsImageView image;

  @NonNull
  public final TextView time;

  public ItemPhotoAlbumBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox checkbox,
      @NonNull BoundsImageView image, @NonNull TextView time) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.image = image;
    this.time = time;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPhotoAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPhotoAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only provides layout params; attaching is
    // done by addView below and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_photo_album, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPhotoAlbumBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup so that a break leaves it naming the first view not
    // found; for example, a layout lacking the time view reports R.id.time.
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.image;
      BoundsImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout means a root of any other type fails with a
      // ClassCastException.
      return new ItemPhotoAlbumBinding((ConstraintLayout) rootView, checkbox, image, time);
    }
    // The message carries the resource name rather than the raw integer, so the missing view can
    // be identified.
    String missingId = rootView.getResources().getResourceName(id);
    NullChecks.throwNullException("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
