/*
 * Exposes the eighteen views of the sign-in dialog layout as final fields. It also provides
 * factories that inflate that layout or bind an already inflated view. The concrete subclass fills
 * the fields through the constructor. The static methods all pass the sign-in layout id to the
 * data binding library, and overloads without a component fall back to the library's default one.
 * Callers get typed handles to each view without searching the view tree.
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
import com.ralbenex.commont.signin.SignInView;
import com.ralbenex.commont.widget.ClickAnimImageView;
import com.ralbenex.commont.widget.ShapeView;
import com.ralbenex.commont.widget.autofit.AutoFitTextView;
import com.ralbenex.commont.widget.card.CardConstraintLayout;
import com.ralbenex.commont.widget.card.CardTextView;

public abstract class DialogSignInBinding extends ViewDataBinding {
  @NonNull
  public final CardTextView claimReward;

  @NonNull
  public final ClickAnimImageView close;

  @NonNull
  public final CardConstraintLayout contentLayout;

  @NonNull
  public final AutoFitTextView contentTitleOne;

  @NonNull
  public final AutoFitTextView contentTitleTwo;

  /**
   * Typed as the project's SignInView, so callers can use that class's own methods without
   * casting.
   */
  @NonNull
  public final SignInView dayList;

  @NonNull
  public final ImageView freeTag;

  @NonNull
  public final ShapeView leftClip;

  @NonNull
  public final ShapeView pointOne;

  @NonNull
  public final ShapeView pointThree;

  @NonNull
  public final ShapeView pointTwo;

  @NonNull
  public final ShapeView rightClip;

  @NonNull
  public final TextView signTipOne;

  @NonNull
  public final TextView signTipThree;

  @NonNull
  public final TextView signTipTwo;

  @NonNull
  public final AutoFitTextView titleOne;

  @NonNull
  public final TextView titleTwo;

  @NonNull
  public final CardTextView videoSignIn;

  /**
   * Parameters arrive in alphabetical name order, and the subclass must follow that order when
   * casting its slots. Swapping two views of the same type, such as pointThree and pointTwo, would
   * still compile and quietly mix them up.
   */
  public DialogSignInBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardTextView claimReward, ClickAnimImageView close, CardConstraintLayout contentLayout,
      AutoFitTextView contentTitleOne, AutoFitTextView contentTitleTwo, SignInView dayList,
      ImageView freeTag, ShapeView leftClip, ShapeView pointOne, ShapeView pointThree,
      ShapeView pointTwo, ShapeView rightClip, TextView signTipOne, TextView signTipThree,
      TextView signTipTwo, AutoFitTextView titleOne, TextView titleTwo, CardTextView videoSignIn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.claimReward = claimReward;
    this.close = close;
    this.contentLayout = contentLayout;
    this.contentTitleOne = contentTitleOne;
    this.contentTitleTwo = contentTitleTwo;
    this.dayList = dayList;
    this.freeTag = freeTag;
    this.leftClip = leftClip;
    this.pointOne = pointOne;
    this.pointThree = pointThree;
    this.pointTwo = pointTwo;
    this.rightClip = rightClip;
    this.signTipOne = signTipOne;
    this.signTipThree = signTipThree;
    this.signTipTwo = signTipTwo;
    this.titleOne = titleOne;
    this.titleTwo = titleTwo;
    this.videoSignIn = videoSignIn;
  }

  @NonNull
  public static DialogSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogSignInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the sign-in layout against the given parent. With attachToRoot false, the parent
    // only supplies layout params and the caller adds the view.
    return ViewDataBinding.<DialogSignInBinding>inflateInternal(inflater, R.layout.dialog_sign_in, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static DialogSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogSignInBinding>inflateInternal(inflater, R.layout.dialog_sign_in, null, false, component);
  }

  public static DialogSignInBinding bind(@NonNull View view) {
    // Wraps an existing root view of the sign-in layout instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogSignInBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogSignInBinding)bind(component, view, R.layout.dialog_sign_in);
  }
}
