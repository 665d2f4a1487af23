/*
 * Gives typed access to the seven views of the dialog_praise layout and provides static factories
 * that inflate that layout or bind an existing view to it. The inflate and bind paths end in
 * ViewDataBinding's inflateInternal or bind with R.layout.dialog_praise, and the returned binding
 * is cast to this type. Overloads without a component argument fill in
 * DataBindingUtil.getDefaultComponent(), and those that take a component are deprecated. A
 * subclass supplies the views through the constructor, which stores each one in a final field.
 */
package com.ralbenex.commont.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.R;
import com.ralbenex.commont.widget.ClickAnimImageView;
import com.ralbenex.commont.widget.ShapeView;
import com.ralbenex.commont.widget.card.CardTextView;

public abstract class DialogPraiseBinding extends ViewDataBinding {
  @NonNull
  public final ShapeView viewShape2;

  @NonNull
  public final ClickAnimImageView imageView7;

  @NonNull
  public final TextView count;

  @NonNull
  public final ImageView praiseImg;

  @NonNull
  public final CardTextView refuse;

  @NonNull
  public final CardTextView verify;

  @NonNull
  public final TextView invite;

  /**
   * Parameters follow the field declaration order, viewShape2 first, which is not alphabetical.
   * The two CardTextViews (refuse, verify) and the two TextViews (count, invite) would compile if
   * swapped but would wire the wrong views.
   */
  public DialogPraiseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ShapeView viewShape2, ClickAnimImageView imageView7, TextView count, ImageView praiseImg,
      CardTextView refuse, CardTextView verify, TextView invite) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewShape2 = viewShape2;
    this.imageView7 = imageView7;
    this.count = count;
    this.praiseImg = praiseImg;
    this.refuse = refuse;
    this.verify = verify;
    this.invite = invite;
  }

  @Deprecated
  public static DialogPraiseBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view was bound with the dialog_praise layout.
    return (DialogPraiseBinding)bind(component, view, R.layout.dialog_praise);
  }

  public static DialogPraiseBinding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogPraiseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, leaving attachment to the caller.
    return (DialogPraiseBinding)inflateInternal(inflater, R.layout.dialog_praise, null, false, component);
  }

  @Deprecated
  @NonNull
  public static DialogPraiseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A non-null root with attachToRoot true adds the inflated view to that root.
    return (DialogPraiseBinding)inflateInternal(inflater, R.layout.dialog_praise, root, attachToRoot, component);
  }

  @NonNull
  public static DialogPraiseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogPraiseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Non-deprecated form of the four-argument overload, with the default component filled in.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
