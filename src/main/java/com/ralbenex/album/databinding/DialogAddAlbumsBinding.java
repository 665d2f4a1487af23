/*
 * Holds typed references to the eight views of the dialog_add_albums layout: title and content
 * texts, an EditText, an error text, save and cancel texts, and two plain views named as lines.
 * Each field is final and set once by the constructor. The constructor's parameters follow the
 * fields' alphabetical order, not the slot order the subclass uses to find the views. bind wraps a
 * view that is already inflated, while inflate builds the tree first. The overloads without a
 * component use DataBindingUtil's default.
 */
package com.ralbenex.album.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.album.R;

public abstract class DialogAddAlbumsBinding extends ViewDataBinding {
  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final View horizontalLine;

  @NonNull
  public final EditText inputEdit;

  @NonNull
  public final TextView saveButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View verticalLine;

  /**
   * The argument order must match the subclass call exactly. Swapping two TextView arguments still
   * compiles but points the fields at the wrong views.
   */
  public DialogAddAlbumsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cancelButton, TextView contentText, TextView errorText, View horizontalLine,
      EditText inputEdit, TextView saveButton, TextView titleText, View verticalLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.contentText = contentText;
    this.errorText = errorText;
    this.horizontalLine = horizontalLine;
    this.inputEdit = inputEdit;
    this.saveButton = saveButton;
    this.titleText = titleText;
    this.verticalLine = verticalLine;
  }

  public static DialogAddAlbumsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogAddAlbumsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Forwards to ViewDataBinding's static bind with this layout's id, then casts the result to
    // this type.
    return (DialogAddAlbumsBinding)bind(component, view, R.layout.dialog_add_albums);
  }

  @NonNull
  public static DialogAddAlbumsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated tree is added to root. With false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogAddAlbumsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching, using the default
    // component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogAddAlbumsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The view comes back detached, so the caller must add it to a parent, for example a dialog's
    // content.
    return (DialogAddAlbumsBinding)inflateInternal(inflater, R.layout.dialog_add_albums, null, false, component);
  }

  @Deprecated
  @NonNull
  public static DialogAddAlbumsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (DialogAddAlbumsBinding)inflateInternal(inflater, R.layout.dialog_add_albums, root, attachToRoot, component);
  }
}
