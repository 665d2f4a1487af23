/*
 * Abstract binding for the dialog_unlock layout. It holds references to eight views and the
 * bindable UnlockDialog variable. The subclass implements setUnlockDialog, turns the dialog's
 * state into view visibility and click handlers, and supplies the views through the constructor.
 * The static bind and inflate helpers resolve this layout id through ViewDataBinding, and the
 * overloads without a component use DataBindingUtil's default component.
 */
package com.ralbenex.commont.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.R;
import com.ralbenex.commont.unlock.dialog.UnlockDialog;
import com.ralbenex.commont.widget.RoundImageView;
import com.ralbenex.commont.widget.card.CardTextView;

public abstract class DialogUnlockBinding extends ViewDataBinding {

  @NonNull
  public final CardTextView unlockCard;

  @NonNull
  public final CardTextView discountCard;

  @NonNull
  public final CardTextView priceCard;

  @NonNull
  public final CardTextView buyCard;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final RoundImageView launcherImage;

  @NonNull
  public final TextView titleText;

  /**
   * Set this through setUnlockDialog, which marks the binding dirty and requests a rebind;
   * assigning the field directly schedules no binding pass.
   */
  @Bindable
  public UnlockDialog unlockDialog;

  /**
   * The view arguments are matched by position, so the implementation must pass its bindings slots
   * in exactly this order.
   */
  public DialogUnlockBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardTextView unlockCard, CardTextView discountCard, CardTextView priceCard,
      CardTextView buyCard, ImageView closeImage, TextView contentText,
      RoundImageView launcherImage, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.unlockCard = unlockCard;
    this.discountCard = discountCard;
    this.priceCard = priceCard;
    this.buyCard = buyCard;
    this.closeImage = closeImage;
    this.contentText = contentText;
    this.launcherImage = launcherImage;
    this.titleText = titleText;
  }

  /**
   * The implementation stores the dialog, sets its dirty bit and requests a rebind.
   */
  public abstract void setUnlockDialog(@Nullable UnlockDialog unlockDialog);

  @Nullable
  public UnlockDialog getUnlockDialog() {
    return unlockDialog;
  }

  @Deprecated
  public static DialogUnlockBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast depends on the binding created for this layout id being of this type.
    return (DialogUnlockBinding)bind(component, view, R.layout.dialog_unlock);
  }

  public static DialogUnlockBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogUnlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false yields a detached root view.
    return ViewDataBinding.<DialogUnlockBinding>inflateInternal(inflater, R.layout.dialog_unlock, null, false, component);
  }

  @NonNull
  public static DialogUnlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogUnlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated view is added to root.
    return ViewDataBinding.<DialogUnlockBinding>inflateInternal(inflater, R.layout.dialog_unlock, root, attachToRoot, component);
  }

  @NonNull
  public static DialogUnlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
