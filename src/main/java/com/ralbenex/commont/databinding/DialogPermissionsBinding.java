/*
 * Holds the dialog_permissions layout's views: a title, a content text, cancel and confirm
 * AutoFitTextViews, and two divider Views. Static factories inflate that layout or bind an
 * existing view to it, routing through ViewDataBinding's bind or inflateInternal with
 * R.layout.dialog_permissions and casting the result. Overloads without a component fill in
 * DataBindingUtil.getDefaultComponent(), while those that take one are deprecated.
 */
package com.ralbenex.commont.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.R;
import com.ralbenex.commont.widget.autofit.AutoFitTextView;

public abstract class DialogPermissionsBinding extends ViewDataBinding {
  @NonNull
  public final AutoFitTextView cancel;

  @NonNull
  public final AutoFitTextView confirm;

  /**
   * A plain TextView, unlike cancel and confirm, so it does not shrink text to fit.
   */
  @NonNull
  public final TextView content;

  @NonNull
  public final View horizontalDividing;

  @NonNull
  public final TextView title;

  @NonNull
  public final View verticalDividing;

  /**
   * Arguments come in alphabetical field order. Pairs that share a type, such as cancel and
   * confirm or horizontalDividing and verticalDividing, would compile if swapped but would
   * exchange their views.
   */
  public DialogPermissionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AutoFitTextView cancel, AutoFitTextView confirm, TextView content, View horizontalDividing,
      TextView title, View verticalDividing) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancel = cancel;
    this.confirm = confirm;
    this.content = content;
    this.horizontalDividing = horizontalDividing;
    this.title = title;
    this.verticalDividing = verticalDividing;
  }

  @Deprecated
  public static DialogPermissionsBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view was bound with dialog_permissions.
    return (DialogPermissionsBinding)bind(component, view, R.layout.dialog_permissions);
  }

  public static DialogPermissionsBinding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with a null parent and attachToRoot false.
    return (DialogPermissionsBinding)inflateInternal(inflater, R.layout.dialog_permissions, null, false, component);
  }

  @Deprecated
  @NonNull
  public static DialogPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a non-null root, LayoutInflater uses it for layout params and attaches the view only
    // when attachToRoot is true.
    return (DialogPermissionsBinding)inflateInternal(inflater, R.layout.dialog_permissions, root, attachToRoot, component);
  }

  @NonNull
  public static DialogPermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
