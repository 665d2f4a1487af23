/*
 * Holds typed references to the views of the head_gallery layout, as a plain view binding with no
 * dirty state or variables. Callers either inflate the layout, which ends in bind, or call bind on
 * a root that is already inflated. bind looks up eight child views by id in a fixed order. If all
 * of them are found, it builds the binding with the root cast to ConstraintLayout. Otherwise the
 * first id that was not found is turned into its resource name and handed to
 * NullChecks.throwNullException.
 */
package com.ralbenex.album.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralbenex.album.R;
import com.ralbenex.commont.widget.card.CardImageView;

import unnamed.NullChecks;

public final class HeadGalleryBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CardImageView backButton;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final CardImageView cameraButton;

  @NonNull
  public final AppCompatTextView completeText;

  @NonNull
  public final ImageView switchIcon;

  @NonNull
  public final AppCompatTextView switchText;

  @NonNull
  public final CardImageView systemAlbumButton;

  @NonNull
  public final TextView titleText;

  public HeadGalleryBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardImageView backButton, @NonNull Barrier barrier,
      @NonNull CardImageView cameraButton, @NonNull AppCompatTextView completeText,
      @NonNull ImageView switchIcon, @NonNull AppCompatTextView switchText,
      @NonNull CardImageView systemAlbumButton, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.barrier = barrier;
    this.cameraButton = cameraButton;
    this.completeText = completeText;
    this.switchIcon = switchIcon;
    this.switchText = switchText;
    this.systemAlbumButton = systemAlbumButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeadGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated view is not attached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeadGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view afterwards. With attach set to
    // true, inflate returns the parent, so this keeps root as the layout's own top view for bind.
    View root = inflater.inflate(R.layout.head_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeadGalleryBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching, so a break leaves id holding the id that
    // was missing. When several views are absent, the order of the lookups decides which id is
    // reported.
    missingId: {
      id = R.id.back;
      CardImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.camera;
      CardImageView cameraButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.complete;
      AppCompatTextView completeText = ViewBindings.findChildViewById(rootView, id);
      if (completeText == null) {
        break missingId;
      }

      id = R.id.switch_icon;
      ImageView switchIcon = ViewBindings.findChildViewById(rootView, id);
      if (switchIcon == null) {
        break missingId;
      }

      id = R.id.switch_text;
      AppCompatTextView switchText = ViewBindings.findChildViewById(rootView, id);
      if (switchText == null) {
        break missingId;
      }

      id = R.id.system_album;
      CardImageView systemAlbumButton = ViewBindings.findChildViewById(rootView, id);
      if (systemAlbumButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed. The cast requires the layout's top view to be
      // a ConstraintLayout.
      return new HeadGalleryBinding((ConstraintLayout) rootView, backButton, barrier, cameraButton,
          completeText, switchIcon, switchText, systemAlbumButton, titleText);
    }
    // Resolves the numeric id to its full resource name through rootView's resources, so the
    // message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    NullChecks.throwNullException("Missing required view with ID: ".concat(missingId));
    // Reached only if the call above returns normally, in which case the method yields null.
    return null;
  }
}
