/*
 * Plain view binding for layout_save_button, without the data-binding runtime. inflate creates the
 * layout and hands its root to bind. bind looks up five children by id in a fixed order and builds
 * the binding with the root cast to ConstraintLayout. If a lookup returns null, control leaves the
 * labeled block with id still holding the failing view's id, and that id is used to build the
 * error message.
 */
package com.ralbenex.exporter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralbenex.commont.widget.ShapeView;
import com.ralbenex.commont.widget.card.CardConstraintLayout;
import com.ralbenex.exporter.R;

import unnamed.NullChecks;

public final class LayoutSaveButtonBinding implements ViewBinding {

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CardConstraintLayout buttonLayout;

  @NonNull
  public final AppCompatTextView content1;

  @NonNull
  public final AppCompatTextView content2;

  @NonNull
  public final ShapeView indicator;

  @NonNull
  public final ImageView vipTag;

  /**
   * Stores the views as given; the only caller here, bind, passes each view after checking it is
   * not null.
   */
  public LayoutSaveButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardConstraintLayout buttonLayout, @NonNull AppCompatTextView content1,
      @NonNull AppCompatTextView content2, @NonNull ShapeView indicator,
      @NonNull ImageView vipTag) {
    this.rootView = rootView;
    this.buttonLayout = buttonLayout;
    this.content1 = content1;
    this.content2 = content2;
    this.indicator = indicator;
    this.vipTag = vipTag;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSaveButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSaveButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view manually, so root is the layout's
    // own root rather than the parent. When attachToParent is true, parent must be non-null, or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.layout_save_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSaveButtonBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup so that after a break it names the view that was missing.
    missingId: {
      id = R.id.button_layout;
      CardConstraintLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.content_1;
      AppCompatTextView content1 = ViewBindings.findChildViewById(rootView, id);
      if (content1 == null) {
        break missingId;
      }

      id = R.id.content_2;
      AppCompatTextView content2 = ViewBindings.findChildViewById(rootView, id);
      if (content2 == null) {
        break missingId;
      }

      id = R.id.indicator;
      ShapeView indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.vip_tag;
      ImageView vipTag = ViewBindings.findChildViewById(rootView, id);
      if (vipTag == null) {
        break missingId;
      }

      // Assumes the layout's root is a ConstraintLayout; any other root type makes this cast throw
      // ClassCastException.
      return new LayoutSaveButtonBinding((ConstraintLayout) rootView, buttonLayout, content1,
          content2, indicator, vipTag);
    }
    // The message names only the first missing id in lookup order. For example, if content_2 is
    // absent, indicator and vip_tag are never checked.
    NullChecks.throwNullException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    // Reached only if the call above returns normally.
    return null;
  }
}
