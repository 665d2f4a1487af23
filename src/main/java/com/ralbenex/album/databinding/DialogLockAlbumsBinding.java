/*
 * Holds typed references to the eight views of the dialog_lock_albums layout. The slots match the
 * add-albums dialog, but the input is typed as PasswordEditText. Title, content, error, save and
 * cancel are TextViews, and two plain views are named as lines. Each field is final and set once
 * by the constructor, whose parameters follow the fields' alphabetical order. bind wraps an
 * already inflated view, and inflate creates the tree first. Overloads without a component use
 * DataBindingUtil's default.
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
import com.ralbenex.album.widget.PasswordEditText;

public abstract class DialogLockAlbumsBinding extends ViewDataBinding {
  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final View horizontalLine;

  @NonNull
  public final PasswordEditText passwordInput;

  @NonNull
  public final TextView saveButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View verticalLine;

  /**
   * The subclass must pass views in this exact order. Several arguments are TextViews, so a swap
   * among them would compile and bind the wrong views.
   */
  public DialogLockAlbumsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cancelButton, TextView contentText, TextView errorText, View horizontalLine,
      PasswordEditText passwordInput, TextView saveButton, TextView titleText, View verticalLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.contentText = contentText;
    this.errorText = errorText;
    this.horizontalLine = horizontalLine;
    this.passwordInput = passwordInput;
    this.saveButton = saveButton;
    this.titleText = titleText;
    this.verticalLine = verticalLine;
  }

  public static DialogLockAlbumsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogLockAlbumsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Forwards to ViewDataBinding's static bind with this layout's id, then casts the result to
    // this type.
    return (DialogLockAlbumsBinding)bind(component, view, R.layout.dialog_lock_albums);
  }

  @NonNull
  public static DialogLockAlbumsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated tree is added to root. With false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogLockAlbumsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attaching, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogLockAlbumsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The returned tree is detached, and its root's layout parameters are not resolved until the
    // caller adds it to a container.
    return (DialogLockAlbumsBinding)inflateInternal(inflater, R.layout.dialog_lock_albums, null, false, component);
  }

  @Deprecated
  @NonNull
  public static DialogLockAlbumsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (DialogLockAlbumsBinding)inflateInternal(inflater, R.layout.dialog_lock_albums, root, attachToRoot, component);
  }
}
