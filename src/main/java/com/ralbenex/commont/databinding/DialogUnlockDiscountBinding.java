/*
 * Abstract binding for the dialog_unlock_discount layout. It exposes thirteen view references,
 * among them three UnlockButton views, several CardTextView cards, a ShapeView background and a
 * LinearLayout button container. This class declares no bindable variable. The static bind and
 * inflate helpers resolve the layout id through ViewDataBinding; the overloads without a component
 * argument supply DataBindingUtil's default component, and the ones that take one are marked
 * deprecated.
 */
package com.ralbenex.commont.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.R;
import com.ralbenex.commont.unlock.widget.UnlockButton;
import com.ralbenex.commont.widget.ShapeView;
import com.ralbenex.commont.widget.autofit.AutoFitTextView;
import com.ralbenex.commont.widget.card.CardTextView;

public abstract class DialogUnlockDiscountBinding extends ViewDataBinding {

  @NonNull
  public final CardTextView originalPriceCard;

  @NonNull
  public final CardTextView discountCard;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final CardTextView unlockCard;

  @NonNull
  public final ShapeView shapeBackground;

  @NonNull
  public final CardTextView tipCard;

  @NonNull
  public final AutoFitTextView titleText;

  @NonNull
  public final UnlockButton unlockButton;

  @NonNull
  public final TextView subtitleText;

  /**
   * The container that holds the buttons; its fields are final and are set once in the constructor
   * from the views found at binding time.
   */
  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final AppCompatTextView discountLabel;

  @NonNull
  public final UnlockButton secondUnlockButton;

  @NonNull
  public final UnlockButton thirdUnlockButton;

  /**
   * The views are matched by position, so an implementing subclass must pass its bindings slots in
   * exactly this parameter order; _localFieldCount sets how many observable slots it may register.
   */
  public DialogUnlockDiscountBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CardTextView originalPriceCard, CardTextView discountCard,
      ImageView closeImage, CardTextView unlockCard, ShapeView shapeBackground,
      CardTextView tipCard, AutoFitTextView titleText, UnlockButton unlockButton,
      TextView subtitleText, LinearLayout buttonContainer, AppCompatTextView discountLabel,
      UnlockButton secondUnlockButton, UnlockButton thirdUnlockButton) {
    // The base constructor must run before the view fields are assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.originalPriceCard = originalPriceCard;
    this.discountCard = discountCard;
    this.closeImage = closeImage;
    this.unlockCard = unlockCard;
    this.shapeBackground = shapeBackground;
    this.tipCard = tipCard;
    this.titleText = titleText;
    this.unlockButton = unlockButton;
    this.subtitleText = subtitleText;
    this.buttonContainer = buttonContainer;
    this.discountLabel = discountLabel;
    this.secondUnlockButton = secondUnlockButton;
    this.thirdUnlockButton = thirdUnlockButton;
  }

  @Deprecated
  public static DialogUnlockDiscountBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast depends on the binding created for this layout id being of this type; a view
    // inflated from another layout would not yield it.
    return (DialogUnlockDiscountBinding)bind(component, view, R.layout.dialog_unlock_discount);
  }

  public static DialogUnlockDiscountBinding bind(@NonNull View view) {
    // Uses DataBindingUtil's default component, which may be null when none has been set.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogUnlockDiscountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false gives a detached root without parent layout params.
    return ViewDataBinding.<DialogUnlockDiscountBinding>inflateInternal(inflater, R.layout.dialog_unlock_discount, null, false, component);
  }

  @NonNull
  public static DialogUnlockDiscountBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the deprecated overload, but with DataBindingUtil's default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogUnlockDiscountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated hierarchy is added to root, and root's layout params
    // are applied in either case when root is non-null.
    return ViewDataBinding.<DialogUnlockDiscountBinding>inflateInternal(inflater, R.layout.dialog_unlock_discount, root, attachToRoot, component);
  }

  @NonNull
  public static DialogUnlockDiscountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
