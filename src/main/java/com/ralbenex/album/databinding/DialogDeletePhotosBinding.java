/*
 * Holds typed references to the six views of the dialog_delete_photos layout: a tip text, a remove
 * text, a delete text, a cancel CardTextView and two plain views named as lines. All are final
 * fields set once in the constructor, and the parameters follow the fields' alphabetical order.
 * Callers get an instance from bind on an inflated view or from inflate, which builds the tree
 * first. The short overloads supply DataBindingUtil's default component.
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
import com.ralbenex.commont.widget.card.CardTextView;

public abstract class DialogDeletePhotosBinding extends ViewDataBinding {
  @NonNull
  public final CardTextView cancelButton;

  @NonNull
  public final TextView deleteButton;

  @NonNull
  public final View lineOneView;

  @NonNull
  public final View lineTwoView;

  @NonNull
  public final TextView removeText;

  @NonNull
  public final TextView tipText;

  /**
   * The subclass must pass arguments in this order. lineOneView and lineTwoView share the View
   * type, so swapping them would compile unnoticed.
   */
  public DialogDeletePhotosBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardTextView cancelButton, TextView deleteButton, View lineOneView, View lineTwoView,
      TextView removeText, TextView tipText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.deleteButton = deleteButton;
    this.lineOneView = lineOneView;
    this.lineTwoView = lineTwoView;
    this.removeText = removeText;
    this.tipText = tipText;
  }

  public static DialogDeletePhotosBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogDeletePhotosBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Forwards to ViewDataBinding's static bind with this layout's id, then casts the result to
    // this type.
    return (DialogDeletePhotosBinding)bind(component, view, R.layout.dialog_delete_photos);
  }

  @NonNull
  public static DialogDeletePhotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated tree is added to root. With false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogDeletePhotosBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogDeletePhotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Returns a detached tree; the caller must add it to a container.
    return (DialogDeletePhotosBinding)inflateInternal(inflater, R.layout.dialog_delete_photos, null, false, component);
  }

  @Deprecated
  @NonNull
  public static DialogDeletePhotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (DialogDeletePhotosBinding)inflateInternal(inflater, R.layout.dialog_delete_photos, root, attachToRoot, component);
  }
}
