/*
 * Declares the view fields and the bindable model of the super dialog layout, plus factories that
 * inflate the layout or bind an existing view. The subclass supplies the thirteen views through
 * the constructor and implements setModel. getModel only reads the field. Every factory hands the
 * super dialog layout id to the data binding library, using the default component when none is
 * passed.
 */
package com.ralbenex.commont.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.commont.R;
import com.ralbenex.commont.widget.autofit.AutoFitTextView;

import unnamed.DialogHolder;

public abstract class DialogSuperBinding extends ViewDataBinding {
  @Nullable
  public DialogHolder getModel() {
    return model;
  }

  /**
   * Left abstract, so storing a new model and any refresh of bound views are up to the subclass.
   */
  public abstract void setModel(@Nullable DialogHolder model);

  /**
   * Marked Bindable, which gives the property an id for change notification. Because the field is
   * public, it can be written directly without going through setModel.
   */
  @Bindable
  public DialogHolder model;

  @NonNull
  public final ImageView close;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatTextView tip;

  @NonNull
  public final AutoFitTextView action;

  @NonNull
  public final AutoFitTextView content;

  @NonNull
  public final AutoFitTextView positive;

  @NonNull
  public final View divider;

  @NonNull
  public final View footerDivider;

  @NonNull
  public final AutoFitTextView hint;

  @NonNull
  public final EditText input;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final AutoFitTextView neutral;

  @NonNull
  public final AutoFitTextView cancel;

  /**
   * Parameter order differs from the field order above, and a subclass must cast its slots to
   * match this list. Several AutoFitTextView parameters sit side by side, and swapping them would
   * still compile.
   */
  public DialogSuperBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout container, EditText input, View divider, ImageView close,
      RecyclerView list, AutoFitTextView cancel, AutoFitTextView neutral, AutoFitTextView positive,
      AutoFitTextView content, AutoFitTextView hint, AppCompatTextView tip, AutoFitTextView action,
      View footerDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.input = input;
    this.divider = divider;
    this.close = close;
    this.list = list;
    this.cancel = cancel;
    this.neutral = neutral;
    this.positive = positive;
    this.content = content;
    this.hint = hint;
    this.tip = tip;
    this.action = action;
    this.footerDivider = footerDivider;
  }

  @NonNull
  public static DialogSuperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogSuperBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving attachment to the caller.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSuperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogSuperBinding>inflateInternal(inflater, R.layout.dialog_super, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static DialogSuperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogSuperBinding>inflateInternal(inflater, R.layout.dialog_super, null, false, component);
  }

  public static DialogSuperBinding bind(@NonNull View view) {
    // Binds an existing root of the super dialog layout. The model field stays null until
    // something sets it.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogSuperBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogSuperBinding)bind(component, view, R.layout.dialog_super);
  }
}
