/*
 * Holds direct references to the root ConstraintLayout and the two TextViews of the
 * empty_photo_album layout, so callers reach them without repeated lookups. Each inflate overload
 * loads the layout and hands the root to bind. bind looks up both children by id and builds the
 * holder. If a child is missing, binding stops with a message that names that child's resource id.
 */
package com.ralbenex.album.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralbenex.album.R;

import unnamed.NullChecks;

public final class EmptyPhotoAlbumBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  public EmptyPhotoAlbumBinding(@NonNull ConstraintLayout rootView, @NonNull TextView text1,
      @NonNull TextView text2) {
    this.rootView = rootView;
    this.text1 = text1;
    this.text2 = text2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyPhotoAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyPhotoAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still takes layout params from parent, while adding the
    // view to parent happens only below, when attachToParent is set.
    View root = inflater.inflate(R.layout.empty_photo_album, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyPhotoAlbumBinding bind(@NonNull View rootView) {
    // On a missing child view, the id of that view is reported.
    int id;
    // The labelled block lets each failed lookup jump straight to the error path, with id still
    // holding the id that failed; with text_1 present but text_2 missing, id is left as
    // R.id.text_2.
    missingId: {
      id = R.id.text_1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text_2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new EmptyPhotoAlbumBinding((ConstraintLayout) rootView, text1, text2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    NullChecks.throwNullException("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
