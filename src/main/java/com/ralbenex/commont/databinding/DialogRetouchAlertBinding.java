/*
 * Holds typed references to the six views of the retouch alert dialog layout. It also offers
 * static factories that inflate that layout or attach to an existing view. Every factory ends in
 * the data binding library with the layout id, so the concrete subclass is chosen there. The short
 * overloads only supply the default binding component.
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

public abstract class DialogRetouchAlertBinding extends ViewDataBinding {
  @NonNull
  public final AutoFitTextView cancel;

  @NonNull
  public final AutoFitTextView confirm;

  @NonNull
  public final TextView content;

  @NonNull
  public final View horizontalDividing;

  @NonNull
  public final TextView title;

  @NonNull
  public final View verticalDividing;

  /**
   * Takes views the subclass has already looked up and stores each one once. The fields are final,
   * so a binding never points at a different view later.
   */
  public DialogRetouchAlertBinding(Object _bindingComponent, View _root, int _localFieldCount,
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

  @NonNull
  public static DialogRetouchAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogRetouchAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogRetouchAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogRetouchAlertBinding>inflateInternal(inflater, R.layout.dialog_retouch_alert, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static DialogRetouchAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a hierarchy itself.
    return ViewDataBinding.<DialogRetouchAlertBinding>inflateInternal(inflater, R.layout.dialog_retouch_alert, null, false, component);
  }

  public static DialogRetouchAlertBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogRetouchAlertBinding bind(@NonNull View view, @Nullable Object component) {
    // Passes this layout's id so the library builds the binding for the retouch alert layout from
    // the given root view. The result is then cast to this type.
    return (DialogRetouchAlertBinding)bind(component, view, R.layout.dialog_retouch_alert);
  }
}
