/*
 * Holds typed references to six views of the dialog_delete_albums layout. These include an inner
 * card layout kept as mainContentLayout, title and content texts, a delete text, a cancel
 * CardTextView and a ShapeView line. The fields are final, set once, and passed to the constructor
 * in the same alphabetical order as they are declared. Instances come from bind on an existing
 * view or from inflate, which builds the tree first. The overloads without a component fall back
 * to DataBindingUtil's default.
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
import com.ralbenex.commont.widget.ShapeView;
import com.ralbenex.commont.widget.card.CardConstraintLayout;
import com.ralbenex.commont.widget.card.CardTextView;

public abstract class DialogDeleteAlbumsBinding extends ViewDataBinding {
  @NonNull
  public final CardTextView cancelButton;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView deleteButton;

  @NonNull
  public final ShapeView lineView;

  @NonNull
  public final CardConstraintLayout mainContentLayout;

  @NonNull
  public final TextView titleText;

  /**
   * The subclass must pass views in exactly this order. The widget-specific types make some
   * mix-ups fail to compile, but swapped TextViews still compile.
   */
  public DialogDeleteAlbumsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardTextView cancelButton, TextView contentText, TextView deleteButton, ShapeView lineView,
      CardConstraintLayout mainContentLayout, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.contentText = contentText;
    this.deleteButton = deleteButton;
    this.lineView = lineView;
    this.mainContentLayout = mainContentLayout;
    this.titleText = titleText;
  }

  public static DialogDeleteAlbumsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogDeleteAlbumsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Forwards to ViewDataBinding's static bind with this layout's id, then casts the result to
    // this type.
    return (DialogDeleteAlbumsBinding)bind(component, view, R.layout.dialog_delete_albums);
  }

  @NonNull
  public static DialogDeleteAlbumsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated tree is added to root. With false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogDeleteAlbumsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogDeleteAlbumsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent, so the root's layout parameters stay unresolved until the caller adds
    // the view to a container.
    return (DialogDeleteAlbumsBinding)inflateInternal(inflater, R.layout.dialog_delete_albums, null, false, component);
  }

  @Deprecated
  @NonNull
  public static DialogDeleteAlbumsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (DialogDeleteAlbumsBinding)inflateInternal(inflater, R.layout.dialog_delete_albums, root, attachToRoot, component);
  }
}
