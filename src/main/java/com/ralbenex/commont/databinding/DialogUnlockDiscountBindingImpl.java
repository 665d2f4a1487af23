/*
 * Binds the unlock-discount dialog layout. It finds the layout's views and hands them to the base
 * binding, with no variables or expressions to evaluate. sViewsWithIds maps each view id to a slot
 * in the bindings array, and mapBindings fills the 14 slots, with slot 0 as the root
 * ConstraintLayout. The second constructor then casts each slot to its view type. Dirty flags only
 * record that a rebind was requested, and executeBindings just clears them.
 */
package com.ralbenex.commont.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.R;

public class DialogUnlockDiscountBindingImpl extends DialogUnlockDiscountBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  public static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Slot numbers 1 to 13 must match the cast order in the second constructor. Slot 0 is the root
    // and needs no id.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.vip_privilege, 1);
    sViewsWithIds.put(R.id.btn_vip, 2);
    sViewsWithIds.put(R.id.iv_close, 3);
    sViewsWithIds.put(R.id.give_up, 4);
    sViewsWithIds.put(R.id.bg_shape, 5);
    sViewsWithIds.put(R.id.purchase_once, 6);
    sViewsWithIds.put(R.id.purchased_member_tap_to_restore, 7);
    sViewsWithIds.put(R.id.share_with_friends_unlock, 8);
    sViewsWithIds.put(R.id.free_tag, 9);
    sViewsWithIds.put(R.id.content_layout, 10);
    sViewsWithIds.put(R.id.vip_tag, 11);
    sViewsWithIds.put(R.id.claim_reward, 12);
    sViewsWithIds.put(R.id.watch_video_ad_unlock, 13);
  }
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public DialogUnlockDiscountBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 14 is the slot count: the root plus the 13 id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }
  public DialogUnlockDiscountBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.ralbenex.commont.widget.card.CardTextView) bindings[1]
        , (com.ralbenex.commont.widget.card.CardTextView) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (com.ralbenex.commont.widget.card.CardTextView) bindings[4]
        , (com.ralbenex.commont.widget.ShapeView) bindings[5]
        , (com.ralbenex.commont.widget.card.CardTextView) bindings[6]
        , (com.ralbenex.commont.widget.autofit.AutoFitTextView) bindings[7]
        , (com.ralbenex.commont.unlock.widget.UnlockButton) bindings[8]
        , (android.widget.TextView) bindings[9]
        , (android.widget.LinearLayout) bindings[10]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
        , (com.ralbenex.commont.unlock.widget.UnlockButton) bindings[12]
        , (com.ralbenex.commont.unlock.widget.UnlockButton) bindings[13]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // The root's own tag is cleared before setRootTag stores this binding on the root view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // A single bit is enough because there are no variables, and requestRebind then schedules
      // executeBindings.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Every variable id is reported as accepted, though nothing is stored.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
}
