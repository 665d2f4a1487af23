/*
 * Plain view binding for layout_save_button_group, which holds three SaveCheckButtons, content and
 * title text views, and a tag view. inflate creates the layout and passes its root to bind. bind
 * looks up the six children in a fixed order and constructs the binding with the root cast to
 * ConstraintLayout. If any lookup fails, the labeled block is left with id holding that view's id,
 * which is used for the error message.
 */
package com.ralbenex.exporter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralbenex.exporter.R;
import com.ralbenex.exporter.widget.button.SaveCheckButton;

import unnamed.NullChecks;

public final class LayoutSaveButtonGroupBinding implements ViewBinding {

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final SaveCheckButton buttonOne;

  @NonNull
  public final SaveCheckButton buttonThree;

  @NonNull
  public final SaveCheckButton buttonTwo;

  @NonNull
  public final TextView content;

  @NonNull
  public final View tag;

  @NonNull
  public final TextView title;

  /**
   * The parameter order (one, three, two) must match the call in bind, since all three buttons
   * share one type and a swap would still compile.
   */
  public LayoutSaveButtonGroupBinding(@NonNull ConstraintLayout rootView,
      @NonNull SaveCheckButton buttonOne, @NonNull SaveCheckButton buttonThree,
      @NonNull SaveCheckButton buttonTwo, @NonNull TextView content, @NonNull View tag,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.buttonOne = buttonOne;
    this.buttonThree = buttonThree;
    this.buttonTwo = buttonTwo;
    this.content = content;
    this.tag = tag;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSaveButtonGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSaveButtonGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and then adds the view itself if asked, so the returned root is
    // the layout's root. A null parent with attachToParent set to true fails at addView with
    // NullPointerException.
    View root = inflater.inflate(R.layout.layout_save_button_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSaveButtonGroupBinding bind(@NonNull View rootView) {
    int id;
    // Each id is set before its lookup, so after a break it identifies the missing child.
    missingId: {
      id = R.id.button_one;
      SaveCheckButton buttonOne = ViewBindings.findChildViewById(rootView, id);
      if (buttonOne == null) {
        break missingId;
      }

      // Buttons are looked up as one, three, then two. This order only affects which id is
      // reported when several are missing.
      id = R.id.button_three;
      SaveCheckButton buttonThree = ViewBindings.findChildViewById(rootView, id);
      if (buttonThree == null) {
        break missingId;
      }

      id = R.id.button_two;
      SaveCheckButton buttonTwo = ViewBindings.findChildViewById(rootView, id);
      if (buttonTwo == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.tag;
      View tag = ViewBindings.findChildViewById(rootView, id);
      if (tag == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new LayoutSaveButtonGroupBinding((ConstraintLayout) rootView, buttonOne, buttonThree,
          buttonTwo, content, tag, title);
    }
    // Only the first missing id is reported. For example, if tag and title are both absent, the
    // message names tag.
    NullChecks.throwNullException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    // Reached only if the call above returns normally.
    return null;
  }
}
