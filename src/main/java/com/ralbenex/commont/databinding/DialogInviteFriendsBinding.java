/*
 * Gives typed, non-null access to the twenty views of the dialog_invite_friends layout, and
 * provides the static entry points that create such a binding or attach one to a view. Callers
 * either inflate the layout with one of the inflate overloads or wrap an already inflated view
 * with bind. Every path ends in ViewDataBinding's bind or inflateInternal with
 * R.layout.dialog_invite_friends, and the result is cast to this type. Overloads without a
 * component argument supply DataBindingUtil.getDefaultComponent(), and the overloads that take a
 * component are deprecated. A concrete subclass resolves the views and passes them to the
 * constructor, which stores them in final fields.
 */
package com.ralbenex.commont.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.R;
import com.ralbenex.commont.widget.ClickAnimImageView;
import com.ralbenex.commont.widget.ShapeView;
import com.ralbenex.commont.widget.SuperTextView;
import com.ralbenex.commont.widget.autofit.AutoFitTextView;
import com.ralbenex.commont.widget.card.CardConstraintLayout;
import com.ralbenex.commont.widget.card.CardTextView;

public abstract class DialogInviteFriendsBinding extends ViewDataBinding {
  /**
   * Each view field is assigned exactly once, in the constructor, so it refers to the same view
   * for the whole life of the binding.
   */
  @NonNull
  public final AutoFitTextView bottomTipOne;

  @NonNull
  public final AutoFitTextView bottomTipTwo;

  @NonNull
  public final ClickAnimImageView close;

  @NonNull
  public final ImageView leftTag;

  @NonNull
  public final CardTextView now;

  @NonNull
  public final ShapeView pointState;

  @NonNull
  public final ShapeView pointTask;

  @NonNull
  public final ImageView rightTag;

  @NonNull
  public final TextView state;

  @NonNull
  public final ConstraintLayout stateLayout;

  @NonNull
  public final AutoFitTextView stateTitle;

  @NonNull
  public final TextView stateValue;

  @NonNull
  public final TextView task;

  @NonNull
  public final AutoFitTextView title;

  @NonNull
  public final TextView vipPrivilege;

  @NonNull
  public final CardConstraintLayout vipPrivilegeLayout;

  @NonNull
  public final SuperTextView vipPrivilegeOne;

  @NonNull
  public final SuperTextView vipPrivilegeThree;

  @NonNull
  public final SuperTextView vipPrivilegeTwo;

  @NonNull
  public final ImageView vipTag;

  /**
   * _localFieldCount goes straight to ViewDataBinding, and the subclass passes 0. The view
   * arguments follow alphabetical field order, not the slot order of the layout map; note that
   * vipPrivilegeThree comes before vipPrivilegeTwo. Swapping two arguments of the same type, for
   * example the three SuperTextViews or the four AutoFitTextViews, would still compile but would
   * wire the wrong view.
   */
  public DialogInviteFriendsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AutoFitTextView bottomTipOne, AutoFitTextView bottomTipTwo, ClickAnimImageView close,
      ImageView leftTag, CardTextView now, ShapeView pointState, ShapeView pointTask,
      ImageView rightTag, TextView state, ConstraintLayout stateLayout,
      AutoFitTextView stateTitle, TextView stateValue, TextView task,
      AutoFitTextView title, TextView vipPrivilege, CardConstraintLayout vipPrivilegeLayout,
      SuperTextView vipPrivilegeOne, SuperTextView vipPrivilegeThree, SuperTextView vipPrivilegeTwo,
      ImageView vipTag) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomTipOne = bottomTipOne;
    this.bottomTipTwo = bottomTipTwo;
    this.close = close;
    this.leftTag = leftTag;
    this.now = now;
    this.pointState = pointState;
    this.pointTask = pointTask;
    this.rightTag = rightTag;
    this.state = state;
    this.stateLayout = stateLayout;
    this.stateTitle = stateTitle;
    this.stateValue = stateValue;
    this.task = task;
    this.title = title;
    this.vipPrivilege = vipPrivilege;
    this.vipPrivilegeLayout = vipPrivilegeLayout;
    this.vipPrivilegeOne = vipPrivilegeOne;
    this.vipPrivilegeThree = vipPrivilegeThree;
    this.vipPrivilegeTwo = vipPrivilegeTwo;
    this.vipTag = vipTag;
  }

  /**
   * Binds against the dialog_invite_friends layout id using the given component, then casts the
   * result, so the view must belong to that layout.
   */
  @Deprecated
  public static DialogInviteFriendsBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    return (DialogInviteFriendsBinding)bind(component, view, R.layout.dialog_invite_friends);
  }

  /**
   * Preferred binding entry point; it is bindWithComponent with the default component from
   * DataBindingUtil.
   */
  public static DialogInviteFriendsBinding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates detached, with a null parent and attachToRoot false, so the caller must add the
   * returned root view to a container itself.
   */
  @Deprecated
  @NonNull
  public static DialogInviteFriendsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (DialogInviteFriendsBinding)inflateInternal(inflater, R.layout.dialog_invite_friends, null, false, component);
  }

  /**
   * With a non-null parent, attachToRoot decides whether LayoutInflater adds the inflated root to
   * that parent.
   */
  @Deprecated
  @NonNull
  public static DialogInviteFriendsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (DialogInviteFriendsBinding)inflateInternal(inflater, R.layout.dialog_invite_friends, root, attachToRoot, component);
  }

  /**
   * Detached inflation with the default component; it delegates to the deprecated two-argument
   * overload.
   */
  @NonNull
  public static DialogInviteFriendsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same as the four-argument overload, with DataBindingUtil's default component filled in.
   */
  @NonNull
  public static DialogInviteFriendsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
