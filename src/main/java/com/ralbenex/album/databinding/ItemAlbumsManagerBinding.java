/*
 * Declares the five typed view fields of the item_albums_manager layout and the static factory
 * methods for its binding. The overloads without a component argument add
 * DataBindingUtil.getDefaultComponent() and forward to the component-taking versions. Those pass
 * R.layout.item_albums_manager to ViewDataBinding.inflateInternal or bind and cast the returned
 * binding to this type. The concrete subclass fills the fields from its bindings array.
 */
package com.ralbenex.album.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.album.R;
import com.ralbenex.commont.widget.RoundImageView;

public abstract class ItemAlbumsManagerBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final RoundImageView imageView;

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final TextView numText;

  /**
   * Keeps the checkbox, delete button, image, name text and num text as final fields, in this
   * parameter order. _localFieldCount goes to ViewDataBinding, and the shown subclass passes 0.
   */
  public ItemAlbumsManagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox checkBox, ImageView deleteButton, RoundImageView imageView,
      AppCompatTextView nameText, TextView numText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkBox = checkBox;
    this.deleteButton = deleteButton;
    this.imageView = imageView;
    this.nameText = nameText;
    this.numText = numText;
  }

  @NonNull
  public static ItemAlbumsManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemAlbumsManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates a detached view with no parent.
    return (ItemAlbumsManagerBinding)inflateInternal(inflater, R.layout.item_albums_manager, null, false, bindingComponent);
  }

  @NonNull
  public static ItemAlbumsManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemAlbumsManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // When root is given and attachToRoot is true, root receives the view. The result must be a
    // subclass of this type or the cast throws.
    return (ItemAlbumsManagerBinding)inflateInternal(inflater, R.layout.item_albums_manager, root, attachToRoot, bindingComponent);
  }

  public static ItemAlbumsManagerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemAlbumsManagerBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // Matches an already inflated view to this layout's binding by its layout id.
    return (ItemAlbumsManagerBinding)bind(bindingComponent, view, R.layout.item_albums_manager);
  }
}
